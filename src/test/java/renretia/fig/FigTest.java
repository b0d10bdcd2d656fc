/*
 * Tests the configuration tree that the application loader provides. They cover lookups by path
 * that give a Config section or null, typed reads of values, maps of direct or nested values,
 * value labels, and injecting values and sections into annotated servlet fields. The fields
 * include ones a subclass inherits. Every test that calls app() gets the same Fig, because
 * getInstance with the application loader returns one instance each time.
 */
package renretia.fig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

import renretia.fig.annotation.Configure;
import renretia.fig.loader.Loader;
import renretia.util.FigUtils;

public class FigTest {

    /**
     * The service field sits on the superclass, so configuring a ServiceServlet shows that
     * configure also reaches inherited fields.
     */
    static class BaseServlet extends HttpServlet {
        @Configure.Value String service;
    }

    static class ServiceServlet extends BaseServlet {
        /**
         * Bound to the section at path services.proxy, not to a single value.
         */
        @Configure(with = "services.proxy") Config proxy;
    }

    private static Fig app() {
        return Fig.getInstance(new Loader[]{FigUtils.getApplicationLoader()});
    }

    @Test public void readsTheApplicationConfiguration() {
        Fig fig = app();
        assertSame(fig, app());

        Config proxy = fig.get("services", "proxy");
        assertTrue(proxy.value("domains").as_string().contains("localhost"));
        assertTrue(!proxy.value("include-headers").as_boolean());

        // direct values only, keyed by the header name
        Map<String, Value> headers = fig.get("services", "proxy", "headers").map(false);
        assertEquals("renretia-proxy", headers.get("User-Agent").as_string());
        // map(true) also takes nested values and keys them by their dotted path, such as
        // headers.User-Agent. map(false) on the same section leaves that key out.
        assertTrue(fig.get("services", "proxy").map(true).containsKey("headers.User-Agent"));
        assertTrue(!proxy.map(false).containsKey("headers.User-Agent"));

        assertEquals(10, fig.get("services", "suggest", "parameters").value("max").as_int());
        assertEquals("docs", fig.get("services", "rss", "parameters").value("platform").as_string());
        assertEquals("Documents", fig.get("platforms", "docs").value("name").as_string());

        // A missing section gives null, and so does a path that goes on below a missing root.
        assertNull(fig.get("services", "none"));
        assertNull(fig.get("none", "deeper"));
    }

    @Test public void valuesCarryTheirLabels() {
        List<String> labels = new ArrayList<String>();
        for (Value v : app().get("platforms", "docs").values()) labels.add(v.label());
        // Labels come in the order the section's values are stored: class, then name.
        assertEquals("[class, name]", labels.toString());
    }

    @Test public void configuresPathParametersAndSections() {
        ServiceServlet servlet = new ServiceServlet();
        // This Config has no services.proxy section, so only the service field is set and proxy
        // stays null.
        Fig.with(new Config("servlet").set("service", "rss")).configure(servlet);
        assertEquals("rss", servlet.service);
        assertNull(servlet.proxy);

        // a missing value leaves the field as it is
        Fig.with(new Config("servlet")).configure(servlet);
        assertEquals("rss", servlet.service);

        // The application configuration does contain services.proxy, so this call fills proxy with
        // that section and its nested headers.
        app().configure(servlet);
        assertEquals("renretia-proxy", servlet.proxy.child("headers").value("User-Agent").as_string());
    }
}
