package renretia.util.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import renretia.model.Filter;

/**
 * Buckets filters into refinement groups by {@link Filter#getGroup()}: groups in the order their
 * first filter appears, filters in input order within a group, and all ungrouped filters (-1) in
 * one group. The groups are fixed when the builder is made, so later changes to the filters' group
 * numbers do not move them.
 */
public class QueryExpressionBuilder {

    private final List<RefinementGroup> refinementGroups;

    public QueryExpressionBuilder(List<Filter> filters) {
        Map<Integer, RefinementGroup> groups = new LinkedHashMap<>();
        for (Filter filter : filters) {
            groups.computeIfAbsent(filter.getGroup() < 0 ? -1 : filter.getGroup(), g -> new RefinementGroup()).add(filter);
        }
        this.refinementGroups = new ArrayList<>(groups.values());
    }

    public List<RefinementGroup> getRefinementGroups() {
        return refinementGroups;
    }
}
