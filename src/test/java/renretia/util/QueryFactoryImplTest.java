/*
 * Checks how QueryFactoryImpl turns a Query into a URL, a query string or a parameter map and
 * reads each back, how it copies a query and resets it, and how it edits parameters within a query
 * string. The query() fixture sets nearly every property, so the round trips can check each one.
 */
package renretia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Sort;
import renretia.model.Value;

public class QueryFactoryImplTest {

    private final QueryFactoryImpl factory = new QueryFactoryImpl();

    private Query query() {
        Query q = new Query();
        q.setTarget("search");
        q.setValue("tom & jerry");
        // An excluded, value-optional, grouped filter whose value has its own display text.
        Filter type = new Filter("type", new Value("pdf|doc", "PDF files"));
        type.setExclude(true);
        type.setOptional(Filter.Optional.VALUE);
        type.setGroup(1);
        q.addFilter(type);
        // A hidden filter, which the URL and the parameters built with false leave out.
        Filter hidden = new Filter("site", new Value("intranet"));
        hidden.setHidden(true);
        q.addFilter(hidden);
        q.addSort(new Sort("date", Sort.Order.DESCENDING));
        q.setType("dismax");
        q.setView("grid");
        q.setResultsPerPage(20);
        q.setPage(3);
        q.setFields(Arrays.asList("title", "author"));
        q.setFacets(Collections.singletonList("type"));
        q.getCustomParameters().put("boost", "a=b");
        return q;
    }

    @Test
    public void queryRoundTripsThroughItsUrlWithoutHiddenFilters() {
        String url = factory.getQueryURL(query());
        // The free text comes first, URL-encoded (a space as +, & as %26), and the parameters are
        // joined by &amp;.
        assertTrue(url, url.startsWith("search?q=tom+%26+jerry&amp;"));

        Query back = factory.fromUrl(url);
        assertEquals("search", back.getTarget());
        assertEquals("tom & jerry", back.getValue().getDisplay());
        assertEquals(1, back.getFilters().size());
        Filter f = back.getFilters().get(0);
        assertEquals("type", f.getField());
        // Both the filter's actual value and its display text come back from the URL.
        assertEquals("pdf|doc", f.getValue().getActualAsString());
        assertEquals("PDF files", f.getValue().getDisplay());
        assertTrue(f.isExclude());
        assertEquals(Filter.Optional.VALUE, f.getOptional());
        assertEquals(1, f.getGroup());
        // A descending sort prints as its field name with a leading minus.
        assertEquals("-date", back.getSorts().get(0).toString());
        assertEquals("dismax", back.getType());
        assertEquals("grid", back.getView());
        assertEquals(20, back.getResultsPerPage());
        assertEquals(3, back.getPage());
        assertEquals(Arrays.asList("title", "author"), back.getFields());
        assertEquals(Collections.singletonList("type"), back.getFacets());
        assertEquals("a=b", back.getCustomParameters().get("boost"));
        // The parameters round trip as well, and hidden filters only when asked for (visible then).
        assertEquals(factory.toParameters(back, false).keySet(), factory.toParameters(query(), false).keySet());
        // With true the hidden filter is written too, so both filters are read back.
        assertEquals(2, factory.fromParameters(factory.toParameters(query(), true)).getFilters(false).size());
    }

    @Test
    public void transientParametersStayOutUnlessIncluded() {
        Query q = query();
        // Marking TYPE as transient keeps type=dismax out of the plain query string; the form that
        // takes true puts it back in.
        q.setTransientParameters(Collections.singleton(Query.QueryParameter.TYPE.toString()));
        assertFalse(factory.getQueryString(q).contains("type=dismax"));
        assertTrue(factory.getQueryString(q, true).contains("type=dismax"));
    }

    @Test
    public void cloneAndResetIsADeepCopyOnTheFirstPage() {
        Query q = query();
        Query copy = factory.cloneAndReset(q);
        // The copy starts on page 1 while the original stays on page 3.
        assertEquals(1, copy.getPage());
        assertEquals(3, q.getPage());
        assertEquals(q.getFilters(), copy.getFilters());
        // The copy's filter and sort list are changed below, yet the original's stay as they were,
        // so neither is shared.
        copy.getFilters().get(0).setExclude(false);
        copy.getSorts().clear();
        assertTrue(q.getFilters().get(0).isExclude());
        assertEquals(1, q.getSorts().size());
        // On page 1 no page parameter is written.
        assertFalse(factory.getQueryString(copy).contains("page="));
    }

    @Test
    public void setParameterReplacesOrAppendsKeepingPrefixAndSeparator() {
        // The first page is replaced in place, the later duplicate is dropped, and the leading ?
        // stays.
        assertEquals("?q=x&amp;page=4&amp;f=a", factory.setParameter("?q=x&amp;page=2&amp;f=a&amp;page=3", "page", "4"));
        // With a single parameter there is no separator to copy, so the result is compared after
        // turning &amp; into &.
        assertEquals("q=x&page=2", factory.setParameter("q=x", "page", "2").replace("&amp;", "&"));
        // A plain & in the input is reused for the appended parameter.
        assertEquals("q=x&f=a&page=2", factory.setParameter("q=x&f=a", "page", "2"));
        // A bare ? takes the parameter with no separator before it.
        assertEquals("?page=2", factory.setParameter("?", "page", "2"));
    }
}
