/*
 * Requests pages under /resulttags from the embedded server and checks the HTML written by the
 * result, field, statistics, message, search-form and condition tags, mostly by substring and by
 * counting occurrences. Some tests take a link from one page and request it, so they check both
 * the rendered href and the result state it leads to.
 */
package renretia.ui.jsp.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import renretia.ui.jsp.WebAppServer;

/**
 * Result list, result, field and no-results tags, response statistics, message list, search form and
 * conditional tag, on the pages under src/test/webapp/resulttags.
 */
public class ResultTagsTest {

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
     * occurrences even at the end of the page: "a[pdf]b[pdf]" splits into a, b and an empty piece,
     * giving 2.
     */
    private static int count(String page, String s) {
        // Pattern.quote is needed because markers such as "[pdf]" would otherwise be read as a
        // regex character class.
        return page.split(Pattern.quote(s), -1).length - 1;
    }

    @Test
    public void rendersTheFieldsOfEachResult() throws Exception {
        // The + in the query string decodes to a space, so the search text is "heat pumps", as the
        // search form test also expects.
        String page = WebAppServer.get("/resulttags/results.jsp?q=heat+pumps");
        // The first result tag whose filter matches claims the result: pdf results get the first one only.
        assertEquals(page, 2, count(page, "[pdf]"));
        // Five items, the total that the statistics report for this query, show that each result
        // is rendered by only one result tag.
        assertEquals(page, 5, count(page, "<li class=\"result"));
        assertTrue(page, page.contains("<a href=\"https://docs.example.com/support/heat-pump-manual.pdf\">Heat pump installation manual</a>"));
        // Label and format from the "fields.date" configuration section.
        assertTrue(page, page.contains("<h3 class=\"label\">Published</h3><p class=\"value\">14 April 2023</p>"));
        assertTrue(page, page.contains("<h3 class=\"label\">Date</h3><p class=\"value\">02 May 2023</p>"));
        assertTrue(page, page.contains("<li><p>Heat pumps versus gas boilers</p></li><li><p>running costs</p></li>"));
        assertTrue(page, page.contains("<p class=\"value\">A comparison of the running...</p>"));
    }

    @Test
    public void aValueLinkNarrowsTheResultsFromTheFirstPage() throws Exception {
        String page = WebAppServer.get("/resulttags/results.jsp?q=solar&page=2");
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">ev</a>").matcher(page);
        assertTrue(page, link.find());
        assertFalse(link.group(1), link.group(1).contains("page="));
        // Hrefs come HTML-escaped, so &amp; must be turned back into & or the server would read a
        // parameter named amp;f.
        String filtered = WebAppServer.get(link.group(1).replace("&amp;", "&"));
        assertTrue(filtered, filtered.contains("Showing all 2"));
        assertEquals(filtered, 2, count(filtered, "<li class=\"result"));
        // A value the query already filters on is no link.
        assertTrue(filtered, filtered.contains("<li><p>ev</p></li>"));
    }

    @Test
    public void partOfTheListMarksItsOwnFirstAndLast() throws Exception {
        // first and last count inclusively, so 2 to 4 leaves three items of the second page, and
        // the first and last classes go on those three rather than on the page's ends.
        String page = WebAppServer.get("/resulttags/results.jsp?q=solar&page=2&first=2&last=4");
        assertEquals(page, 3, count(page, "<li class=\"result"));
        assertTrue(page, page.contains("<li class=\"result first\">\n    <div class=\"field title\"><p class=\"value\">Grid connection"));
        assertTrue(page, page.contains("<li class=\"result last\">\n    <div class=\"field title\"><ul class=\"value\"><li><p>Presentation"));
    }

    @Test
    public void anEmptyListShowsTheNoResultsBody() throws Exception {
        // A query that matches nothing: the list gets the empty class and the no-results body
        // instead of items.
        String page = WebAppServer.get("/resulttags/results.jsp?q=zzzz");
        assertTrue(page, page.contains("<ol class=\"result-list empty\">\n  <li>[no results]</li>\n</ol>"));
        assertTrue(page, page.contains("Showing all 0"));
    }

    @Test
    public void statisticsShowTheRangeOfThePage() throws Exception {
        // 16 hits at 10 per page: page 1 shows 1-10 and page 2 shows 11-16; a total that fits on
        // one page, such as 5, reads "Showing all 5" instead of a range.
        assertTrue(WebAppServer.get("/resulttags/results.jsp?q=solar").contains(">Showing 1-10 of 16</div>"));
        assertTrue(WebAppServer.get("/resulttags/results.jsp?q=solar&page=2").contains(">Showing 11-16 of 16</div>"));
        assertTrue(WebAppServer.get("/resulttags/results.jsp?q=heat+pumps").contains(">Showing all 5</div>"));
    }

    @Test
    public void messagesSuggestACorrectedQueryAndLinkUrls() throws Exception {
        // The misspelt query yields a suggestion whose link is a bare query string, so it stays on
        // the same page with q replaced.
        String page = WebAppServer.get("/resulttags/conditions.jsp?q=turbnie");
        assertTrue(page, page.contains("<li class=\"suggestion item_0 even first last\"><a href=\"?q=turbine\">turbine</a></li>"));
        assertTrue(WebAppServer.get("/resulttags/conditions.jsp?q=turbine").contains("[response]"));
        assertTrue(page, page.contains("<a href=\"https://docs.example.com/guide\">Guide</a>"
                + "<a href=\"https://docs.example.com/guide\" class=\"url\">https://docs.example.com/guide</a>"));
    }

    @Test
    public void theSearchFormHoldsTheQueryAndTheSuggestionService() throws Exception {
        String page = WebAppServer.get("/resulttags/results.jsp?q=heat+pumps");
        Matcher input = Pattern.compile("<input type=\"text\" name=\"q\" class=\"query suggest\" "
                + "data-service-url=\"([^\"]*)\" data-service-id=\"suggest\" value=\"heat pumps\"").matcher(page);
        assertTrue(page, input.find());
        // The service URL taken from the input's data attribute is the prefix of the suggestion
        // request; its answer for "pum" must contain the completion "pump".
        assertTrue(WebAppServer.get(input.group(1) + "suggest?q=pum").contains("\"value\":\"pump\""));
    }

    @Test
    public void tagsInsideAnotherTagTakeTheListsResultAndAResponseNeedsNoQuery() throws Exception {
        String page = WebAppServer.get("/resulttags/conditions.jsp?q=solar");
        // A condition and a field inside another tag within the list, with no result tag.
        assertEquals(page, 2, count(page, "[nested html]"));
        assertTrue(page, page.contains("[nested html]<div class=\"field title\"><p class=\"value\">Solar water heating guide</p>"));
        // A response that carries no query still lists its results.
        assertTrue(page, page.contains("<li class=\"result first last\"><div class=\"field title\"><p class=\"value\">No query</p>"));
    }

    @Test
    public void conditionsOnResponseTestTabAndResult() throws Exception {
        // With test=true and the type:pdf filter, the test, pdf-tab and response conditions show
        // their bodies while the html-result condition shows nothing.
        String pdf = WebAppServer.get("/resulttags/conditions.jsp?q=solar&f=type%3Apdf&test=true");
        assertTrue(pdf, pdf.contains("[PDF in tabs][tabs end]") && pdf.contains("[response]\n[test]\n[pdf tab]"));
        assertFalse(pdf, pdf.contains("[html result]"));
        String all = WebAppServer.get("/resulttags/conditions.jsp?q=solar");
        assertEquals(all, 2, count(all, "[html result]"));
        assertFalse(all, all.contains("[test]") || all.contains("[pdf tab]"));
        // A query with no hits hides the response condition's body.
        assertFalse(WebAppServer.get("/resulttags/conditions.jsp?q=zzzz").contains("[response]"));
        // With no All tab and no tab filter, no tab is active: tab conditions hide their body.
        String none = WebAppServer.get("/resulttags/conditions.jsp?q=solar&all=false");
        assertTrue(none, none.contains("</ol>[tabs end]") && none.contains("[response]") && !none.contains("PDF in") && !none.contains("pdf tab"));
        assertEquals(none, 2, count(none, "[html result]"));
    }
}
