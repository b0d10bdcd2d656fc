/*
 * Tests rules of the model classes: query offset from page and page size, what filter equality
 * counts and how queries add, find and remove filters, matching filters against results, the
 * filter string form, sort replacement, and selecting response messages by type.
 */
package renretia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import renretia.model.messages.Message;
import renretia.model.values.Range;

public class ModelRulesTest {

    @Test
    public void offsetFollowsPageAndResultsPerPage() {
        Query query = new Query();
        assertEquals(0, query.getOffset());
        query.setResultsPerPage(10);
        query.setPage(3);
        // Offset is (page - 1) × results per page: (3 - 1) × 10 = 20.
        assertEquals(20, query.getOffset());
    }

    @Test
    public void filterEqualityCountsFieldValueExcludeAndHiddenOnly() {
        FacetFilter facetFilter = new FacetFilter("type", new Value<>(7L, "Seven"), 3);
        Filter<String> parsed = new Filter<>("type", new Value<>("7"));
        parsed.setOptional(Filter.Optional.VALUE);
        parsed.setGroup(2);
        // Equality ignores the optional flag, the group, the display label and the facet count. It
        // compares the value by content, so the Long 7 equals the String "7".
        assertEquals(parsed, facetFilter);

        Filter<String> hidden = parsed.copy();
        hidden.setHidden(true);
        // Hidden does count toward equality, and copy gives an independent filter.
        assertFalse(hidden.equals(parsed));
        assertFalse(parsed.isHidden());

        Query query = new Query();
        query.addFilter(hidden);
        query.addFilter(parsed);
        query.addFilter(facetFilter);
        // The facet filter equals parsed, so addFilter skips it and only two filters remain.
        assertEquals(2, query.getFilters().size());
        // getFilters(false) leaves out hidden filters.
        assertEquals(Arrays.asList(parsed), query.getFilters(false));
        assertTrue(query.hasFilter(facetFilter, false, true));
        // An Integer 7 also finds the filters whose value is "7".
        assertTrue(query.hasFilter("type", new Value<>(7)));
        // Removing by equality takes out parsed, the filter equal to facetFilter, and keeps the
        // hidden one.
        query.removeFilter(facetFilter);
        assertEquals(Arrays.asList(hidden), query.getFilters());
        query.removeFiltersForField("type");
        assertFalse(query.hasFiltersForField("type"));
    }

    @Test
    public void filterMatchesResultByFieldValueAndInvertsForExclude() {
        Result result = new Result();
        result.getFields().put("type", new Field("type", new Value<>("doc"), new Value<>("PDF")));
        Filter<String> filter = new Filter<>("type", new Value<>("pdf"));
        // "pdf" differs from the field's "doc", yet it matches the field's "PDF" despite the
        // different case.
        assertTrue(filter.matches(result));
        filter.setExclude(true);
        assertFalse(filter.matches(result));
        // A filter on a field the result lacks does not match.
        assertFalse(new Filter<>("lang", new Value<>("en")).matches(result));
    }

    @Test
    public void filterStringRoundTripsWithoutHidden() {
        // The field holds a colon, and the value and label hold braces and pipes. These check that
        // toString and parse keep such characters intact.
        Filter<Object> filter = new Filter<>("a:b", new Value<>((Object) "{x|y}", "Label | z"));
        filter.setExclude(true);
        filter.setOptional(Filter.Optional.VALUE);
        filter.setGroup(1);
        filter.setHidden(true);
        // The string form does not carry hidden, so the parsed filter equals the original only
        // once hidden is cleared.
        Filter<Object> parsed = Filter.parse(filter.toString());
        filter.setHidden(false);
        assertEquals(filter, parsed);
        assertEquals(filter.toString(), parsed.toString());
        assertEquals("Label | z", parsed.getValue().getDisplay());

        Filter<Object> range = new Filter<>("date", new Value<>((Object) new Range(new Date(0), null)));
        // A range open at its upper end round-trips through its actual string form.
        assertEquals(range.getValue().getActualAsString(), Filter.parse(range.toString()).getValue().getActualAsString());
        // Text without a field part parses to null instead of a filter.
        assertNull(Filter.parse("no field"));
    }

    @Test
    public void addSortReplacesSameFieldAndDefaultSortResets() {
        Query query = new Query();
        query.addSort(new Sort("date"));
        query.addSort(new Sort("title"));
        query.addSort(new Sort("date", Sort.Order.DESCENDING));
        // The descending date sort replaces the earlier date sort in its first place. Descending
        // is shown with a leading "-".
        assertEquals("[-date, title]", query.getSorts().toString());
        assertFalse(query.isDefaultSort());
        query.addSort(Sort.getDefault());
        // Adding the default sort makes the query report the default sort again.
        assertTrue(query.isDefaultSort());
    }

    @Test
    public void messagesAreSelectedByType() {
        Response response = new Response();
        assertFalse(response.hasMessages("error"));
        Message<String> error = new Message<>("error", "Failed", null);
        Message<String> info = new Message<>("info", "Note", null);
        response.addMessage(error);
        response.addMessage(info);
        response.addMessage(new Message<>("warning", "Slow", null));
        // The messages of the requested types come back in the order they were added, and the
        // warning is left out.
        assertEquals(Arrays.asList(error, info), response.getMessages("error", "info"));
        assertTrue(response.hasMessages("error"));
        assertFalse(response.hasMessages("fatal"));
    }
}
