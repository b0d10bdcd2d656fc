package renretia.ui.jsp.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.google.inject.Injector;

import renretia.RenreTiaApplication;
import renretia.model.auth.User;
import renretia.security.SecurityProvider;
import renretia.ui.jsp.WebAppServer;

/**
 * The root, platform, query, search and content tags, and the error handling of TagSupport, on the pages of
 * src/test/webapp/coretags (FailingPlatform stands for an engine that cannot be reached).
 */
public class CoreTagsTest {

    @Test
    public void rootTakesLocaleAndDynamicAttributesAndRunsSearchesInParallelAfterItsBody() throws Exception {
        String page = WebAppServer.get("/coretags/root.jsp");
        assertTrue(page, page.contains("body[dark]") && page.contains("in[16]") && page.contains("out[16|10|fr]"));
        // In parallel the searches run once the body is done, so only the rest of the page sees them.
        page = WebAppServer.get("/coretags/root.jsp?parallel=true");
        assertTrue(page, page.contains("in[]") && page.contains("out[16|10|fr]"));
    }

    @Test
    public void nestedPlatformByClassNameWithItsParametersIsHandedToTheEnclosingOne() throws Exception {
        String page = WebAppServer.get("/coretags/platform.jsp");
        // spellCheck is a dynamic attribute; the conf platform (default facets type, category) was replaced.
        assertTrue(page, page.contains("wind,false hits=10 facets=[]"));
    }

    @Test
    public void queryTakesRequestParametersHiddenFiltersAndTheUser() throws Exception {
        WebAppServer.port();
        RenreTiaApplication application = RenreTiaApplication.getInstance();
        Field field = RenreTiaApplication.class.getDeclaredField("injector");
        field.setAccessible(true);
        Injector injector = application.getInjector();
        SecurityProvider provider = () -> new User("ann");
        field.set(application, injector.createChildInjector(binder -> binder.bind(SecurityProvider.class).toInstance(provider)));
        String page;
        try {
            page = WebAppServer.get("/coretags/query.jsp?q=solar");
        } finally {
            field.set(application, injector);
        }
        // Guides about solar tagged home, without the pdf one: doc-01, 03, 14, 23. The request's q wins over the
        // query attribute and stays in links; resultsPerPage (set by attribute) and the hidden filters do not.
        assertTrue(page, page.contains("[?q=solar&amp;f=tags%3Ahome] user=ann|ann hits=4"));
    }

    @Test
    public void contentLoadsOneItemByUuid() throws Exception {
        String page = WebAppServer.get("/coretags/content.jsp?id=doc-07");
        assertTrue(page, page.contains("[doc-07] Heat pumps versus gas boilers: running costs"));
        page = WebAppServer.get("/coretags/content.jsp?id=doc-99");
        assertTrue(page, page.contains("[] "));
    }

    @Test
    public void platformFailureIsAMessageOnTheResponseOrGoesToTheErrorPageUnderARedirectingRoot() throws Exception {
        String page = WebAppServer.get("/coretags/error.jsp");
        // The failure of the top-level content tag after it is only logged.
        assertTrue(page, page.contains("messages=[error: Platform error]") && page.contains("end"));
        page = WebAppServer.get("/coretags/error.jsp?root=true");
        assertTrue(page, page.contains("Sorry, something went wrong.") && page.contains("PlatformException: engine down"));
        assertFalse(page, page.contains("messages="));
    }

    @Test
    public void tagErrorIsForwardedToTheErrorPageOrThrown() throws Exception {
        String page = WebAppServer.get("/coretags/error.jsp?redirect=true");
        assertTrue(page, page.contains("<p class=\"error-type\">renretia.platform.PlatformException</p>"));
        assertTrue(page, page.contains("<p class=\"error-message\">engine down</p>") && !page.contains("end"));
        assertEquals(500, WebAppServer.open("/coretags/error.jsp?throwErrors=true").getResponseCode());
    }
}
