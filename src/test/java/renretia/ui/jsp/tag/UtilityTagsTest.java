/*
 * Requests pages under /utilitytags from the embedded server and checks what the utility tags and
 * EL functions write, using helpers that cut a bracketed section or a name=value token out of the
 * page. One test also reads the tag library descriptor and a JSP source from disk and checks that
 * every declared function is called on a page that must compile.
 */
package renretia.ui.jsp.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import renretia.ui.jsp.WebAppServer;

/**
 * The web service, localisation, timer and attributes tags, and the EL functions of the tag library descriptor.
 */
public class UtilityTagsTest {

    static {
        // TimerTag logs at trace level only.
        System.setProperty("org.slf4j.simpleLogger.log.renretia.ui.jsp.tag.util.TimerTag", "trace");
    }

    /**
     * Returns the text between the first [ and the last ] of the page, so brackets inside the
     * fetched content stay part of the result.
     */
    private static String restful(String query) throws Exception {
        String page = WebAppServer.get("/utilitytags/restful.jsp?" + query);
        return page.substring(page.indexOf('[') + 1, page.lastIndexOf(']'));
    }

    @Test
    public void restfulWebservicePublishesTheFieldsOfJsonAndXml() throws Exception {
        // The pieces are joined with |, and the last names the value's type, String or Long, which
        // shows whether the value was parsed.
        assertEquals("energy|Solar|String", restful("ext=json&type=json"));
        // XML values are parsed by default: the size becomes a number.
        assertEquals("7|Wind|Long", restful("ext=xml"));
    }

    @Test
    public void restfulWebserviceKeepsTextUnparsedAndReportsAFailedFetch() throws Exception {
        assertEquals("7|Wind|String", restful("ext=xml&parse=false"));
        assertTrue(restful("ext=json&type=unformatted&raw=1").startsWith("{\"title\": \"Solar\""));
        // For a source that is not found the raw output is the HTTP status line of the failed
        // fetch.
        assertEquals("HTTP/1.1 404 Not Found", restful("ext=none&raw=1"));
        // data.jsp echoes two request headers.
        assertEquals("Wind|Solar", restful("ext=jsp&type=unformatted&raw=1&headers=X-Topic%3DWind%26X-Other%3DSolar").trim());
    }

    @Test
    public void localizationLoadsTheBundleTimerLogsAndAttributesRendersNothing() throws Exception {
        // The timer's log line goes to System.err, so the stream is swapped for a buffer and
        // restored in finally, so that a failed request cannot leave the buffer installed for
        // later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        String page;
        try {
            page = WebAppServer.get("/utilitytags/localization.jsp");
        } finally {
            System.setErr(err);
        }
        // A bundle that does not load clears the earlier value of var.
        assertTrue(page, page.contains("[Hello|Bonjour|]"));
        assertTrue(page, page.contains("[timed]"));
        assertTrue(log.toString(), log.toString().contains("page rendered in "));
        assertFalse(page, page.contains("hidden"));
    }

    @Test
    public void functionsFormatEncodeAndBuildUrls() throws Exception {
        String page = WebAppServer.get("/utilitytags/functions.jsp?q=solar");
        assertTrue(page, page.contains("fmt=_2-col-wide|{\"a\":\"1\",\"b\":\"b\"}|First Name"));
        assertTrue(page, page.contains("enc=a+b%26c|&lt;b&gt;|abc..."));
        // The base URL includes the server's port, which is only known once WebAppServer has
        // started on a free one.
        assertTrue(page, page.contains("url=http://127.0.0.1:" + WebAppServer.port()
                + "|/renretia/services/proxy?url=http%3A%2F%2Fx.org%2F%3Fa%3D1|/renretia/api/static/"));
        assertTrue(page, page.contains("|/renretia/api/x|a/"));
        assertTrue(page, page.contains("fields=[id, title, url, date, content, type, category, size, rating, tags]|title"));
    }

    @Test
    public void everyFunctionOfTheDescriptorResolves() throws Exception {
        // Both paths are relative to the working directory, so the test must run from the project
        // root.
        String tld = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/renretia.tld")), "UTF-8");
        String page = new String(Files.readAllBytes(Paths.get("src/test/webapp/utilitytags/resolve.jsp")), "UTF-8");
        Matcher functions = Pattern.compile("<function><name>(\\w+)</name>").matcher(tld);
        int count = 0;
        for (; functions.find(); count++) {
            assertTrue(functions.group(1), page.contains("r:" + functions.group(1) + "("));
        }
        // Without a lower bound, a pattern that matched nothing would let the loop pass with no
        // assertions.
        assertTrue(count > 60);
        // The page compiles only when every function's method is found.
        assertTrue(WebAppServer.get("/utilitytags/resolve.jsp").contains("resolved"));
    }

    /**
     * Takes the first run of non-whitespace after name= and unescapes &amp;, so the value can be
     * requested as a URL.
     */
    private static String value(String page, String name) {
        Matcher m = Pattern.compile(name + "=(\\S*)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void filterLinksNarrowAndWidenTheResults() throws Exception {
        String all = WebAppServer.get("/utilitytags/functions.jsp?q=solar");
        // resolveHref links to the page itself with the facet's first filter added.
        String add = value(all, "add");
        assertTrue(add, add.startsWith("/utilitytags/functions.jsp/?q=solar&f=type%3A"));
        String narrowed = WebAppServer.get(add);
        // The count shown beside the first filter must equal the hits once that filter is added,
        // and the remove link must restore the unfiltered hits.
        assertEquals(value(all, "count"), value(narrowed, "hits"));
        assertEquals("q=solar&rpp=0", value(narrowed, "tab"));
        String widened = WebAppServer.get("/utilitytags/functions.jsp?" + value(narrowed, "remove"));
        assertEquals(value(all, "hits"), value(widened, "hits"));
    }
}
