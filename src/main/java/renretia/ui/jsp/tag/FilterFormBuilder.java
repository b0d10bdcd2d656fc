/*
 * Writes the hidden inputs of a GET form that resubmits the current query without the filters
 * listed for exclusion, plus a hidden submit button. Nothing is written by doTagHtml; output comes
 * only from the explicit add methods, which write through the writer given to the constructor.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;

import renretia.html.helper.HtmlSimpleTagSupport;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.util.ESAPIEncoder;
import renretia.util.Encoder;
import renretia.util.query.QueryUtils;

public class FilterFormBuilder extends HtmlSimpleTagSupport {

    public static final String FILTER = "filter";
    public static final String QUERY = "filterQuery";
    public static final String EXCLUDE_QUERY = "excludeQuery";
    public static final String FIRST = "first";
    public static final String LAST = "last";
    public static final String EVEN = "event";
    /**
     * The value of EVEN differs from its name; other code that reads it gets that exact string.
     */
    public static final String CLICK = "click";
    /**
     * FilterListTag.getSelectType compares the select attribute with this string, ignoring case.
     */
    public static final String CHECKBOX = "checkbox";

    public enum SelectType {
        CLICK,
        CHECKBOX
    }

    protected QueryFactory queryFactory;

    protected FilterFormBuilder(Writer writer, Class context, QueryFactory queryFactory) {
        super(writer, context);
        this.queryFactory = queryFactory;
    }

    @Override
    public void doTagHtml() throws JspException, IOException {
    }

    public void addSubmitButton(String buttonLabel) throws JspException, IOException {
        // The button is written hidden with display:none.
        input(attr("type", "submit"), attr("value", buttonLabel), cls("submit"), attr("style", "display:none;")).close();
    }

    public void addQueryToFilterListForm(Query query, Facet facet, Collection<Filter> filtersToExclude)
            throws JspException, IOException {
        // Wraps the single facet in a one-element list for the collection overload.
        addQueryToFilterListForm(query, Arrays.asList(new Facet[]{facet}), filtersToExclude);
    }

    public void addQueryToFilterListForm(Query query, Collection<Facet> facets, Collection<Filter> filtersToExclude)
            throws JspException, IOException {
        // The exclusions below are removed from multiSelectQuery, while query is still read at the
        // end for its own filters.
        Query multiSelectQuery = queryFactory.cloneAndReset(query);

        for (Filter filter : filtersToExclude) {
            // Facet filters are removed together with their related filters; any other filter is
            // removed on its own.
            if (filter instanceof FacetFilter) {
                removeRelatedFilterRecursively(multiSelectQuery, (FacetFilter) filter);
            } else {
                multiSelectQuery.removeFilter(filter);
            }
        }

        Map<String, String[]> params = queryFactory.toParameters(multiSelectQuery, false);

        Encoder encoder = new ESAPIEncoder();

        // Each value becomes its own input, so a key with two values yields two hidden inputs with
        // the same name. Names and values are HTML-encoded.
        for (Map.Entry<String, String[]> param : params.entrySet())
            for (String val : param.getValue()) {
                input(attr("type", "hidden"),
                      attr("name", encoder.encodeForHTML(param.getKey())),
                      attr("value", encoder.encodeForHTML(val))).close();
            }

        // Grouping queries also carry each facet's existing filters from the original query, one
        // hidden "f" input per filter.
        if (query.isGrouping() && facets != null) {
            for (Facet facet : facets) {
                for (Filter existingFilter : QueryUtils.getFiltersForField(query.getFilters(), facet.getField())) {
                    input(attr("type", "hidden"), attr("name", "f"), attr("value", encoder.encodeForHTML(existingFilter.toString()))).close();
                }
            }
        }
    }

    /**
     * Depth-first: each related filter, and its own related filters, are removed before the filter
     * itself. Every related filter must be a FacetFilter, or the cast fails.
     */
    private void removeRelatedFilterRecursively(Query multiSelectQuery, FacetFilter facetFilter) {
        if (facetFilter.hasRelatedFilters()) {
            Iterator<?> it = facetFilter.getRelatedFilters().listIterator();
            while (it.hasNext()) {
                removeRelatedFilterRecursively(multiSelectQuery, (FacetFilter) it.next());
            }
        }

        multiSelectQuery.removeFilter(facetFilter);
    }

}
