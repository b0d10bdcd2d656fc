package renretia.search;

import java.util.Map;

import renretia.model.Query;
import renretia.util.QueryFactoryImpl;

/**
 * Creates and copies queries, and turns them into URL parameters and back.
 */
public interface QueryFactory {

    /**
     * A deep copy of the whole query state. Null gives null.
     */
    Query clone(Query query);

    /**
     * A copy back on the first page, for links that change the result set.
     */
    Query cloneAndReset(Query query);

    Query fromParameters(Map<String, String[]> parameters);

    /**
     * @param grouping the grouping of the new query, which parameters do not carry
     */
    Query fromParameters(Map<String, String[]> parameters, boolean grouping);

    /**
     * The query as raw (not encoded) parameter values, in a new mutable ordered map.
     */
    Map<String, String[]> toParameters(Query query, boolean includeHiddenFilters);

    /**
     * The URL query string of the visible state, transient parameters left out.
     */
    String getQueryString(Query query);

    /**
     * The query's target with its query string.
     */
    String getQueryURL(Query query);
}
