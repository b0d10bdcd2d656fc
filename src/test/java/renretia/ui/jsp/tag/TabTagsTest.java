package renretia.ui.jsp.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import renretia.ui.jsp.WebAppServer;

/**
 * TabsTag in FILTER and PATH mode and FilterTabs (pages under src/test/webapp/tabtags): tabs whose links lead to the
 * tab's page state, with counts, the active tab and the "tabs" registry.
 */
public class TabTagsTest {

    /** The link of the anchor with this label, unescaped. */
    private static String href(String page, String label) {
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(label) + "</a>").matcher(page);
        assertTrue(label + " has no link in " + page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void filterTabsNarrowTheResultsAndCountWithoutTheirOwnFilter() throws Exception {
        String page = WebAppServer.get("/tabtags/filter.jsp?q=solar");
        assertTrue(page, page.contains("<li class=\"all active\"><span class=\"label\">All</span></li>"));
        assertTrue(page, page.contains("tabs={type=All, last=All}"));

        page = WebAppServer.get(href(page, "PDF"));
        assertTrue(page, page.contains("hits=4 tabs={type=PDF, last=PDF}"));
        assertTrue(page, page.contains("<li class=\"pdf active\"><span class=\"label\">PDF</span><span class=\"metadata\">4</span>"));
        // All and the other tab count the search without the type filter (html 9 + doc 1).
        assertTrue(page, page.contains("<a href=\"/tabtags/filter.jsp?q=solar\">All</a></span><span class=\"metadata\">16<"));
        assertTrue(page, page.contains(">Text</a></span><span class=\"metadata\">10<"));

        page = WebAppServer.get(href(page, "Text"));
        assertTrue(page, page.contains("hits=10 tabs={type=Text, last=Text}"));
    }

    @Test
    public void pathTabsLinkToTheirPathWhichMarksThemActive() throws Exception {
        String page = WebAppServer.get("/tabtags/path.jsp?q=solar");
        assertTrue(page, page.contains("<li class=\"all active\"><span class=\"label\">All</span></li>"));
        assertEquals("/tabtags/path.jsp/News/?q=solar", href(page, "News"));

        page = WebAppServer.get(href(page, "News"));
        assertTrue(page, page.contains("<li class=\"news active\"><span class=\"label\">News</span><span class=\"metadata\">4<"));
        assertTrue(page, page.contains("tabs={category=News, last=News}"));

        page = WebAppServer.get(href(page, "All"));
        assertTrue(page, page.contains("tabs={category=All, last=All}"));
        // A deeper path keeps its tab active.
        page = WebAppServer.get("/tabtags/path.jsp/Guides/2023/?q=solar");
        assertTrue(page, page.contains("<li class=\"guides active\">"));
    }

    @Test
    public void filterTabsTagKeepsTheUnfilteredCountsOnceATabIsApplied() throws Exception {
        String page = WebAppServer.get("/tabtags/filtertabs.jsp?q=solar");
        assertTrue(page, page.contains("<li class=\"filter all active\"><span class=\"label\">All</span><span class=\"metadata\">16<"));

        page = WebAppServer.get("/tabtags/filtertabs.jsp" + href(page, "Text"));
        assertTrue(page, page.contains("hits=10"));
        assertTrue(page, page.contains("<li class=\"filter text active\"><span class=\"label\">Text</span><span class=\"metadata\">10<"));
        assertTrue(page, page.contains("<a href=\"?q=solar\">All</a></span><span class=\"metadata\">16<"));

        page = WebAppServer.get("/tabtags/filtertabs.jsp" + href(page, "PDF"));
        assertTrue(page, page.contains("hits=4"));
        assertTrue(page, page.contains("<li class=\"filter pdf active\">"));
    }

    @Test
    public void tabsOnTheSameFacetValueEachKeepTheCountAndLink() throws Exception {
        // The first tab's own label must not replace the value's display that the second matches on.
        String page = WebAppServer.get("/tabtags/shared.jsp?q=solar");
        assertTrue(page, page.contains(">PDF files</a></span><span class=\"metadata\">4<"));
        assertTrue(page, page.contains("<li class=\"filter pdf\"><span class=\"label\"><a href=\"?q=solar&amp;f=type%3Apdf\">pdf</a></span><span class=\"metadata\">4<"));
    }

    @Test
    public void aTabIsActiveOnlyForExactlyItsValues() throws Exception {
        // A plain facet filter on a tab's value activates the tab; filters on other fields stay in the links.
        String page = WebAppServer.get("/tabtags/filter.jsp?q=solar&f=type:pdf&f=category:News");
        assertTrue(page, page.contains("<li class=\"pdf active\">"));
        assertEquals("/tabtags/filter.jsp?q=solar&f=category%3ANews", href(page, "All"));

        // One value of a two-value tab activates neither that tab nor All.
        page = WebAppServer.get("/tabtags/filter.jsp?q=solar&f=type:html");
        assertTrue(page, page.contains("tabs={type=null, last=null}"));
        assertFalse(page, page.contains("active"));
    }
}
