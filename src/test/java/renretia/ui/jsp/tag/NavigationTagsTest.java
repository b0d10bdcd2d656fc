package renretia.ui.jsp.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import renretia.ui.jsp.WebAppServer;

/**
 * Breadcrumbs, pagination and sort options on navigationtags/navigation.jsp, each link followed to the page state it
 * leads to.
 */
public class NavigationTagsTest {

    private static final String PAGE = "/navigationtags/navigation.jsp?";

    /** The page for name=value parameters, the values URL-encoded. */
    private static String page(String... parameters) throws Exception {
        List<String> pairs = new ArrayList<String>();
        for (String parameter : parameters) {
            int eq = parameter.indexOf('=');
            pairs.add(parameter.substring(0, eq + 1) + URLEncoder.encode(parameter.substring(eq + 1), "UTF-8"));
        }
        return WebAppServer.get(PAGE + String.join("&", pairs));
    }

    /** Follows the link with the label (a bare "?query" stays on the page). */
    private static String follow(String html, String label) throws Exception {
        String href = find(html, "<a href=\"([^\"]*)\">" + Pattern.quote(label) + "</a>").replace("&amp;", "&");
        return WebAppServer.get(href.startsWith("?") ? PAGE.replace("?", href) : href);
    }

    private static String find(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(regex + " not in " + html, m.find());
        return m.group(m.groupCount());
    }

    private static String stats(String html) {
        return find(html, "Showing [^<]*");
    }

    private static String firstTitle(String html) {
        return find(html, "<p class=\"value\">([^<]*)");
    }

    /** The labels of the pagination items, e.g. "previous 1 ... 3 4 next". */
    private static String pages(String html) {
        Matcher m = Pattern.compile("<li class=\"page[^\"]*\">(?:<a[^>]*>)?([^<]*)")
                .matcher(find(html, "<ol class=\"pagination[^>]*>(.*?)</ol>"));
        List<String> labels = new ArrayList<String>();
        while (m.find()) {
            labels.add(m.group(1));
        }
        return String.join(" ", labels);
    }

    @Test
    public void eachBreadcrumbRemovesExactlyItsPart() throws Exception {
        String html = page("q=solar", "f=type:pdf", "f=-category:Guides", "f=size:{range}10 - 1000");
        assertEquals("Showing all 1", stats(html));
        assertEquals("Showing all 4", stats(follow(html, "solar")));
        assertEquals("Showing all 5", stats(follow(html, "pdf")));
        assertEquals("Showing all 2", stats(follow(html, "without Guides")));
        assertEquals("Showing all 3", stats(follow(html, "10 - 1000")));
    }

    @Test
    public void groupedAndPathBreadcrumbs() throws Exception {
        // Grouped by field: the group's own link drops all its filters, a value's link only that value.
        String html = page("g=true", "f=~type:pdf", "f=~type:html", "f=category:Guides");
        // The page goes on past a grouped breadcrumb given a query but no response.
        assertEquals("Showing all 7", stats(html));
        assertTrue(html, html.contains("<span class=\"name\">type</span>"));
        assertEquals("Showing all 8", stats(follow(html, "&#215;")));
        assertEquals("Showing all 6", stats(follow(html, "pdf")));
        // A path crumb links to its level, dropping what was added after it; the last one is no link.
        assertEquals("Showing all 8", stats(follow(page("f=category:{path}Guides", "f=type:pdf"), "Guides")));
        assertTrue(page("f=type:pdf", "f=category:{path}Guides").contains("<span>Guides</span>"));
    }

    @Test
    public void pageLinksMoveToTheirPage() throws Exception {
        String html = page("page=2");
        assertEquals("Showing 11-20 of 30", stats(html));
        assertEquals("Showing 1-10 of 30", stats(follow(html, "previous")));
        assertEquals("Showing 21-30 of 30", stats(follow(html, "next")));
        assertEquals("Showing 21-30 of 30", stats(follow(html, "3")));
    }

    @Test
    public void theWindowOfPageLinksFollowsTheCurrentPage() throws Exception {
        // 15 pages, 10 at most: from the start, shifted around the current page, pinned at the end.
        assertEquals("1 2 3 4 5 6 7 8 9 10 next", pages(page("rpp=2")));
        assertEquals("previous 1 ... 3 4 5 6 7 8 9 10 11 12 next", pages(page("rpp=2", "page=8")));
        assertEquals("previous 1 ... 6 7 8 9 10 11 12 13 14 15", pages(page("rpp=2", "page=15")));
        assertEquals("Showing 19-20 of 30", stats(follow(page("rpp=2", "page=15"), "10")));
    }

    @Test
    public void sortLinksReorderTheResults() throws Exception {
        String html = follow(page(), "date");
        assertEquals("Getting started with rooftop solar panels", firstTitle(html));
        html = follow(html, "date");
        assertEquals("Wind farm construction update", firstTitle(html));
        assertEquals(firstTitle(page()), firstTitle(follow(html, "relevance")));
        // Multi-level and deselectable: a descending field's link drops its sort and keeps the others.
        html = page("ml=true", "sort=-date", "sort=title");
        assertEquals("Annual report 2022", firstTitle(follow(html, "date")));
        assertEquals("Wind farm construction update", firstTitle(follow(html, "title")));
    }
}
