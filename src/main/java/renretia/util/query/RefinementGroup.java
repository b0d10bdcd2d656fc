package renretia.util.query;

import java.util.ArrayList;
import java.util.List;

import renretia.model.Filter;

/**
 * Filters that refine a query together: alternatives of one group, combined with the other groups.
 */
public class RefinementGroup {

    private final List<Filter> filters = new ArrayList<>();

    void add(Filter filter) {
        filters.add(filter);
    }

    /**
     * The group's filters in query order; never empty.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * The filters that are not hidden, in order.
     */
    public List<Filter> getVisibleFilters() {
        List<Filter> visible = new ArrayList<>();
        for (Filter filter : filters) {
            if (!filter.isHidden()) {
                visible.add(filter);
            }
        }
        return visible;
    }
}
