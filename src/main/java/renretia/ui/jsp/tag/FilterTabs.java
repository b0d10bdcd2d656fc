/*
 * Renders a facet field as a list of tabs. open creates an ol container with the aggregated CSS
 * classes, html works out the tab data and hands it to FilterTabsPattern to write, and close ends
 * the container. html first checks whether the query carries an included, visible filter on the
 * field. It then clones the query and strips the tabbed fields' filters to build the link targets.
 * When validation is on and a tab is applied, it fetches or reuses an unfiltered response, so the
 * counts and facet filters cover every tab and not just the active one. The static
 * toFilterTabQuery builds a similar zero-result query for callers outside the tag.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.ui.jsp.tag.html.tabs.FilterTabsPattern;
import renretia.ui.jsp.tag.platform.AbstractPlatformAwareTag;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.util.ESAPIEncoder;
import renretia.util.QueryFactoryImpl;

public class FilterTabs extends AbstractPlatformAwareTag {

    private static final Logger logger = LoggerFactory.getLogger(FilterTabs.class);

    private Response response;
    private Response unfilteredResponse;
    private Facet facet;
    private Query query;
    private String fieldName;
    private String filters;
    private String allLabel = "";
    private String tabbedFields = "";
    private String action = "";
    private boolean clickToRemove = false;
    private boolean validate = true;
    /**
     * Stays null unless setAlwaysEnabledFilters is called; then it holds the comma-separated names
     * as split, untrimmed.
     */
    private List<String> alwaysEnabledFilters = null;
    private FacetFilterTag.CountNumber countNumber = FacetFilterTag.CountNumber.FORMATTED;

    public FilterTabs() {
        super("filter-tabs", FilterTabs.class);
    }

    @Override
    public boolean shouldRender() {
        // html reads hit counts from the response and falls back to the response's query when no
        // query attribute is set, so both must be present.
        return response != null && response.getQuery() != null;
    }

    @Override
    public void open() throws JspException, IOException {
        container = ol(
                cls(getCssClassAggregator().getAggregated())
        );
    }

    @Override
    public void html(final Writer writer) throws JspException, IOException {

        boolean facetIsApplied = false;
        Filter appliedFilter = null;
        // Starts as the filtered hit count. It is replaced by the unfiltered count only when the
        // validation search below yields a response.
        long allResultCount = response.getHits().getActual();
        List<FacetFilter> facetFilters = new ArrayList<FacetFilter>();

        // Copies the facet's filters into a new list; with no facet the list stays empty unless
        // replaced below.
        if (facet != null && facet.getFilters() != null) {
            facetFilters.addAll(facet.getFilters());
        }

        // The query attribute wins over the response's query. Only the first filter on the field
        // that is neither exclude nor hidden counts as the applied tab.
        for (Filter filter : ((query != null) ? query : response.getQuery()).getFilters()) {
            if (filter.getField().equals(fieldName) && !filter.isExclude() && !filter.isHidden()) {
                facetIsApplied = true;
                appliedFilter = filter;
                break;
            }
        }

        // Clone and remove filters
        Query queryForLinks = queryFactory.cloneAndReset((query != null) ? query : response.getQuery());
        // Always built from the response's query, not the query attribute.
        Query queryToResubmitWithoutFilters = queryFactory.cloneAndReset(response.getQuery());
        // Only the hit total and facet counts are needed, so no result rows are requested and the
        // sort order is dropped.
        queryToResubmitWithoutFilters.setResultsPerPage(0L);
        queryToResubmitWithoutFilters.getSorts().clear();

        // With no tabbedFields only fieldName's filters are cleared. Otherwise each
        // comma-separated entry is cleared instead: "type,format" clears both fields, but clears
        // fieldName only if it is listed.
        if (tabbedFields == null || tabbedFields.equals("")) {
            queryToResubmitWithoutFilters.removeFiltersForField(fieldName);
            queryForLinks.removeFiltersForField(fieldName);
        }
        else {
            for (final String tabbedField : tabbedFields.split(",")) {
                queryToResubmitWithoutFilters.removeFiltersForField(tabbedField);
                queryForLinks.removeFiltersForField(tabbedField);
            }
        }

        if (validate && facetIsApplied) {
            try {
                // A supplied unfilteredResponse is reused. Otherwise the search result is kept in
                // the field, so later html calls on this instance skip the search.
                if (unfilteredResponse == null) {
                    unfilteredResponse = search(queryToResubmitWithoutFilters);
                }
                if (unfilteredResponse != null) {
                    allResultCount = unfilteredResponse.getHits().getActual();
                    // Facet filters are replaced by the unfiltered response's filters for the same
                    // facet id. If that id is absent, the copied list stays.
                    if (facet != null && unfilteredResponse.getFacets().containsKey(facet.getId())) {
                        facetFilters = unfilteredResponse.getFacets().get(facet.getId()).getFilters();
                    }
                }
            }
            catch (Exception e) {
                logger.error("Failed to get unfiltered Response", e);
            }
        }

        new FilterTabsPattern(writer,
                queryForLinks,
                queryFactory,
                getFormatter(),
                countNumber,
                allLabel,
                fieldName,
                filters,
                facetIsApplied,
                allResultCount,
                appliedFilter,
                facetFilters,
                facet,
                clickToRemove,
                alwaysEnabledFilters,
                validate,
                new RequestURIResolver(getRequest(),action)
                ).html();

    }

    @Override
    public void close() throws JspException, IOException {
        container.close();
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    @Override
    public void setPlatform(Platform platform) {
        super.setPlatform(platform);
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public void setUnfilteredResponse(final Response unfilteredResponse) {
        this.unfilteredResponse = unfilteredResponse;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * Also sets fieldName from the facet's field, so a fieldName attribute set after facet
     * overrides it, and one set before is overwritten.
     */
    public void setFacet(Facet facet) {
        this.facet = facet;
        this.fieldName = (facet != null) ? facet.getField() : null;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setAllLabel(String allLabel) {
        this.allLabel = allLabel;
    }

    public void setTabbedFields(final String tabbedFields) {
        this.tabbedFields = tabbedFields;
    }

    public void setClickToRemove(final boolean clickToRemove) {
        this.clickToRemove = clickToRemove;
    }

    public void setValidate(final boolean validate) {
        this.validate = validate;
    }

    public void setCountNumber(String countNumber) {
        // Trims and upper-cases the name before valueOf, so " formatted " selects FORMATTED; an
        // unknown name throws IllegalArgumentException.
        this.countNumber = FacetFilterTag.CountNumber.valueOf(countNumber.trim().toUpperCase());
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public void setAlwaysEnabledFilters(final String alwaysEnabledFilters) {
        this.alwaysEnabledFilters = Arrays.asList(alwaysEnabledFilters.split(","));
    }

    /**
     * Clones the query with a new QueryFactoryImpl. Only when the query filters on the first
     * listed field does it remove filters for every listed field, clear sorts and ask for zero
     * results; otherwise the reset clone is returned as is.
     */
    public static Query toFilterTabQuery(Query query, String fieldNames) {

        String[] fields = fieldNames.split(",");
        Query filterTabQuery = new QueryFactoryImpl(new ESAPIEncoder()).cloneAndReset(query);


        // if query is going to have a filter on the first tabbed field then we are already applying a tab so we remove tabbed fields to get to "ALL" state
        if (query.hasFiltersForField(fields[0])) {
            for (final String fieldName : fields) {
                filterTabQuery.removeFiltersForField(fieldName);
            }

            //remove sort
            filterTabQuery.getSorts().clear();
            // don't need any results
            filterTabQuery.setResultsPerPage(0L);
            return filterTabQuery;
        }

        return filterTabQuery;
    }
}
