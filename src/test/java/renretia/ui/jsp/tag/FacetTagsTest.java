package renretia.ui.jsp.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import renretia.ui.jsp.WebAppServer;

/**
 * The facet tags (facet-list, facet, facet-header, filter-list, facet-filter) and facet-list-form on the pages of
 * src/test/webapp/facettags, and the pages their links and forms lead to.
 */
public class FacetTagsTest {

    /** The page at a path or at an href of a facettags page, redirects followed. */
    private static String open(String href) throws Exception {
        String path = (href.startsWith("/") ? "" : "/facettags/") + href.replace("&amp;", "&");
        return new String(new URL("http://127.0.0.1:" + WebAppServer.port() + path).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** The first href of the page that contains the fragment. */
    private static String link(String page, String fragment) {
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            if (m.group(1).contains(fragment)) {
                return m.group(1);
            }
        }
        throw new AssertionError("No link with " + fragment + " in " + page);
    }

    /** What a browser submits for the form: hidden inputs and checked boxes, with the box of one value toggled. */
    private static String submit(String form, String toggle) throws Exception {
        StringBuilder qs = new StringBuilder();
        Matcher m = Pattern.compile("<input type=\"(hidden|checkbox)\"[^>]*?name=\"([^\"]*)\" value=\"([^\"]*)\"( checked)?")
                .matcher(form);
        while (m.find()) {
            if (m.group(1).equals("hidden") || (m.group(4) != null) != m.group(3).equals(toggle)) {
                qs.append('&').append(m.group(2)).append('=').append(URLEncoder.encode(m.group(3), "UTF-8"));
            }
        }
        return qs.substring(1);
    }

    @Test
    public void facetListLinksNarrowTheResultsFromTheFirstPage() throws Exception {
        String page = open("list.jsp?q=solar&page=2");
        assertTrue(page, page.contains("<h3 class=\"facet-title\">type</h3>"));
        assertTrue(page, page.contains("title=\"pdf\">pdf</a><span class=\"metadata\"><span class=\"count\">4</span>"));
        assertFalse(page, page.contains("page=2"));
        // A filter list inside another tag within the list takes the list's current facet.
        assertTrue(page, page.contains("<ol class=\"nested\"><li class=\"filter first"));
        String pdf = open(link(page, "f=type%3Apdf"));
        assertTrue(pdf, pdf.contains("Showing all 4"));
        // The links of the filtered page keep the filter and add their own.
        assertTrue(open(link(pdf, "f=category%3AResearch")).contains("Showing all 2"));
    }

    @Test
    public void facetBodiesShowMoreAndLinkToIncludeAndExclude() throws Exception {
        String page = open("custom.jsp?q=solar");
        // type: show 2, then 1 more behind the show-more link.
        String more = page.substring(page.indexOf("<li class=\"filter more"));
        assertTrue(more, more.startsWith("<li class=\"filter more f-1\">") && link(more, "f=type").endsWith("type%3Adoc"));
        assertTrue(page, page.contains("data-show-more-text=\"More\""));
        assertFalse(page, page.contains("type%3Appt"));
        // category: a header from the body variable, the filters by weight, exclude and include queries.
        assertTrue(page, page.contains("<h3 class=\"facet-title\">category</h3>"));
        assertTrue(page, page.contains("[Guides w10 ") && page.indexOf("[Guides") < page.indexOf("[News w7"));
        assertTrue(open(link(page, "f=-category%3AGuides")).contains("Showing 1-10 of 10"));
        assertTrue(page, page.contains("f=category%3ANews\" class=\"include\""));
        assertTrue(open(link(page, "f=category%3ANews")).contains("Showing all 4"));
    }

    @Test
    public void checkboxFormResubmitsTheQueryWithTheSelection() throws Exception {
        String page = open("checkbox.jsp?q=solar&f=type%3Apdf&f=%7Ecategory%3AGuides");
        String form = page.substring(page.indexOf("<form"), page.indexOf("</form>"));
        assertTrue(form, form.contains("value=\"~category:Guides\" checked=\"\""));
        // The other facet's filter and the text are kept as hidden inputs.
        assertTrue(form, form.contains("<input type=\"hidden\" name=\"f\" value=\"type:pdf\" />"));
        assertEquals("f=%7Ecategory%3AGuides&f=%7Ecategory%3ANews&q=solar&f=type%3Apdf", submit(form, "~category:News"));
        assertTrue(open("checkbox.jsp?" + submit(form, "~category:News")).contains("Showing all 2"));
    }

    @Test
    public void facetListFormWrapsTheFacetsAndWritesTheQueryOnce() throws Exception {
        String page = open("checkbox.jsp?q=solar&f=type%3Apdf&f=%7Ecategory%3AGuides");
        String form = page.substring(page.lastIndexOf("<form"), page.lastIndexOf("</form>"));
        assertEquals(form, 2, form.split("<li class=\"facet ").length - 1);
        assertTrue(form, form.contains("value=\"type:pdf\" checked=\"\""));
        assertTrue(form, form.contains("<p class=\"status no-results\""));
        // Visible boxes are not repeated as hidden inputs; unchecking one drops its filter.
        assertEquals("f=%7Ecategory%3AGuides&q=solar", submit(form, "type:pdf"));
        assertTrue(open("checkbox.jsp?" + submit(form, "type:pdf")).contains("Showing all 6"));
    }
}
