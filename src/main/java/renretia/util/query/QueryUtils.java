package renretia.util.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import renretia.model.Filter;
import renretia.model.Value;

/**
 * Lookups in lists of filters.
 */
public class QueryUtils {

    /**
     * The first filter on the field whose value equals actual (compared by string form, so a
     * Long facet value finds the String parsed from a URL), whatever its flags; null if none.
     */
    public static Filter getFilter(List<Filter> filters, String field, Object actual) {
        Value<Object> value = new Value<>(actual);
        for (Filter filter : filters) {
            if (Objects.equals(filter.getField(), field) && value.equals(filter.getValue())) {
                return filter;
            }
        }
        return null;
    }

    /**
     * The filters on the field, in order; never null.
     */
    public static List<Filter> getFiltersForField(List<Filter> filters, String field) {
        List<Filter> found = new ArrayList<>();
        for (Filter filter : filters) {
            if (Objects.equals(filter.getField(), field)) {
                found.add(filter);
            }
        }
        return found;
    }
}
