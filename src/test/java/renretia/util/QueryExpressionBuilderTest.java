/*
 * Checks how QueryExpressionBuilder splits filters into refinement groups: one group per group
 * number, ordered by first appearance, and a single group when no filter has a number.
 */
package renretia.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import renretia.model.Filter;
import renretia.model.Value;
import renretia.util.query.QueryExpressionBuilder;
import renretia.util.query.RefinementGroup;

public class QueryExpressionBuilderTest {

    /**
     * The value is the field name followed by the group number, for example "a5".
     */
    private static Filter filter(String field, int group, boolean hidden) {
        Filter f = new Filter(field, new Value(field + group));
        f.setGroup(group);
        f.setHidden(hidden);
        return f;
    }

    @Test
    public void groupsByFirstAppearanceAndKeepsThemWhenGroupNumbersReset() {
        Filter a = filter("a", 5, false), b = filter("b", 2, false), c = filter("c", 5, true), d = filter("d", 2, false);
        QueryExpressionBuilder builder = new QueryExpressionBuilder(new ArrayList<>(Arrays.asList(a, b, c, d)));
        // The groups are reset only after the builder is made, so the expected groups show that it
        // reads the group numbers when it is constructed.
        for (Filter f : Arrays.asList(a, b, c, d)) {
            f.setGroup(-1);
        }
        List<RefinementGroup> groups = builder.getRefinementGroups();
        assertEquals(2, groups.size());
        // Group 5 comes first because a appears before b, though 2 is smaller; hidden c is in the
        // group but not among its visible filters.
        assertEquals(Arrays.asList(a, c), groups.get(0).getFilters());
        assertEquals(Arrays.asList(a), groups.get(0).getVisibleFilters());
        assertEquals(Arrays.asList(b, d), groups.get(1).getFilters());
    }

    @Test
    public void ungroupedFiltersFormOneGroup() {
        // A group of -1 means no group, and all such filters share one group.
        List<RefinementGroup> groups = new QueryExpressionBuilder(
                Arrays.asList(filter("a", -1, false), filter("b", -1, false))).getRefinementGroups();
        assertEquals(1, groups.size());
        assertEquals(2, groups.get(0).getFilters().size());
    }
}
