package renretia.util;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.platform.PlatformException;
import renretia.search.QueryFactory;

/**
 * Counts for filter tabs: what a facet's field would give without its own filters.
 */
public class ParallelFilterUtils {

    private static final Logger logger = LoggerFactory.getLogger(ParallelFilterUtils.class);

    public static final String FACT_PREFIX = "unfiltered-hits:";

    /**
     * Records on the response, as the Long fact {@link #getFactName}(field), the hits of its
     * query without the filters on the facet's field, and gives the facet the filters (counts) of
     * that unfiltered search. When the query has no filter on the field the response's own hits
     * are used and no search is made. A failed search is logged and records nothing.
     */
    public static void process(Platform platform, QueryFactory queryFactory, Response response, Facet facet) {
        if (platform == null || response == null || response.getQuery() == null || facet == null) {
            return;
        }
        Query query = response.getQuery();
        String field = facet.getField();
        long hits = response.getHits().getActual();

        if (query.hasFiltersForField(field)) {
            Query unfiltered = queryFactory.cloneAndReset(query);
            unfiltered.removeFiltersForField(field);
            unfiltered.setResultsPerPage(0L);
            unfiltered.getSorts().clear();
            try {
                Response unfilteredResponse = platform.search(unfiltered);
                hits = unfilteredResponse.getHits().getActual();
                Facet unfilteredFacet = unfilteredResponse.getFacets().get(facet.getId());
                if (unfilteredFacet != null) {
                    facet.getFilters().clear();
                    facet.getFilters().addAll(unfilteredFacet.getFilters());
                }
            } catch (PlatformException e) {
                logger.error("Failed to get the unfiltered response for field [{}]", field, e);
                return;
            }
        }
        response.getFacts().put(getFactName(field), List.of(hits));
    }

    /**
     * The fact name for a field, the same whatever the field's case.
     */
    public static String getFactName(String fieldName) {
        return FACT_PREFIX + (fieldName != null ? fieldName.toLowerCase() : "");
    }
}
