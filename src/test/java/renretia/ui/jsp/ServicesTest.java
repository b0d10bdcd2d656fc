package renretia.ui.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import renretia.RenreTiaApplication;
import renretia.http.event.ClickEvent;
import renretia.ui.jsp.util.Functions;

/**
 * The servlets that JSPModule deploys under /renretia/services and the static resources under /renretia/api, reached
 * through web.xml as the container starts them.
 */
public class ServicesTest {

    @Test
    public void suggestsFromTheDocumentsAsJson() throws Exception {
        String json = WebAppServer.get("/renretia/services/query-suggestion-service/suggest?q=sol&max=2");
        assertTrue(json, json.startsWith("[{\"name\":\"suggest\""));
        assertTrue(json, json.contains("\"value\":\"solar\",\"highlighting\":\"<em>sol</em>ar\""));
        // Two values at most, and no comma left after the last one.
        assertEquals(json, 2, json.split("\"value\"").length - 1);
        assertTrue(json, json.endsWith("}]}]"));
        String jsonp = WebAppServer.get("/renretia/services/query-suggestion-service/suggest?q=bat&callback=fn");
        assertTrue(jsonp, jsonp.startsWith("fn([{") && jsonp.endsWith("])"));
        // A callback that is no function name is refused, not written into the script.
        WebAppServer.port();
        assertEquals(400, WebAppServer.open("/renretia/services/query-suggestion-service/suggest?q=bat&callback=not%20a%20name").getResponseCode());
    }

    @Test
    public void feedsTheResultsOfASearchAsRss() throws Exception {
        String feed = WebAppServer.get("/renretia/services/platform/rss/rss?q=solar&f=type:pdf");
        assertTrue(feed, feed.contains("<rdf:RDF"));
        assertEquals(feed, 4, feed.split("<item ").length - 1);
        assertTrue(feed, feed.contains("<title>Solar panel efficiency report 2023</title>"));
    }

    public static class Clicks {
        final List<String> urls = new ArrayList<String>();

        @Subscribe public void click(ClickEvent event) {
            urls.add(event.getUrl());
        }
    }

    @Test
    public void redirectsAndPostsTheClick() throws Exception {
        WebAppServer.port();
        Clicks clicks = new Clicks();
        RenreTiaApplication.getInstance().getInjector().getInstance(EventBus.class).register(clicks);
        HttpURLConnection connection = WebAppServer.open("/renretia/services/url?url=https%3A%2F%2Fdocs.example.com%2Fdoc");
        assertEquals(302, connection.getResponseCode());
        assertEquals("https://docs.example.com/doc", connection.getHeaderField("Location"));
        assertEquals(clicks.urls.toString(), "https://docs.example.com/doc", clicks.urls.get(0));
        // A domain that services.redirect does not list is not redirected to, and no click is posted.
        assertEquals(404, WebAppServer.open("/renretia/services/url?url=http%3A%2F%2Fexample.com%2Fdoc").getResponseCode());
        assertEquals(clicks.urls.toString(), 1, clicks.urls.size());
    }

    @Test
    public void servesStaticResourcesUnderTheCacheBustPath() throws Exception {
        WebAppServer.port();
        HttpURLConnection connection = WebAppServer.open(Functions.cacheBust("/css/search.css"));
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("text/css"));
        assertEquals(404, WebAppServer.open("/renretia/api/static/1/css/none.css").getResponseCode());
        // The web application's protected folder is not served.
        assertEquals(404, WebAppServer.open("/renretia/api/static/1/WEB-INF/web.xml").getResponseCode());
    }

    @Test
    public void proxiesOnlyTheAllowedDomains() throws Exception {
        int port = WebAppServer.port();
        // localhost is an allowed domain in renretia.json; the loopback address by number is not.
        String target = "http%3A%2F%2Flocalhost%3A" + port + "%2Fcss%2Fsearch.css";
        HttpURLConnection allowed = WebAppServer.open("/renretia/services/proxy?url=" + target);
        assertEquals(200, allowed.getResponseCode());
        assertTrue(WebAppServer.body(allowed).contains(".facet-list"));
        String refused = "http%3A%2F%2F127.0.0.1%3A" + port + "%2Fcss%2Fsearch.css";
        assertEquals(404, WebAppServer.open("/renretia/services/proxy?url=" + refused).getResponseCode());
        // An answer with no body, such as 204 No Content, is passed on as it is.
        String empty = "http%3A%2F%2Flocalhost%3A" + port + "%2Fservices%2Fempty.jsp";
        assertEquals(204, WebAppServer.open("/renretia/services/proxy?url=" + empty).getResponseCode());
    }
}
