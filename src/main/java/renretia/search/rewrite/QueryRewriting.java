package renretia.search.rewrite;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.util.QueryFactoryImpl;

/**
 * Query changes that leave the given query alone and return a changed copy (a plain Query).
 */
public class QueryRewriting {

    private static final QueryFactory queryFactory = new QueryFactoryImpl();

    /**
     * A copy of the query, on the same page, with a copy of the filter added.
     */
    public static Query addFilter(Query query, Filter filter) {
        return add(queryFactory.clone(query), filter);
    }

    /**
     * A copy of the query, back on the first page, with a copy of the filter added.
     */
    public static Query addFilterAndReset(Query query, Filter filter) {
        return add(queryFactory.cloneAndReset(query), filter);
    }

    private static Query add(Query copy, Filter filter) {
        if (copy != null && filter != null) {
            copy.addFilter(filter.copy());
        }
        return copy;
    }
}
