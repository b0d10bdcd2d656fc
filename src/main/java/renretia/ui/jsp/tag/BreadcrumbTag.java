/*
 * Renders the current query and its filters as an ordered list of breadcrumb items. Each item
 * links to a copy of the query with that item removed or, for hierarchical values, cut back to it.
 * init picks the query, optionally numbers filters into one group per field, and builds the
 * QueryExpressionBuilder whose refinement groups drive rendering. open creates the outer ol
 * container, prepare emits the query crumb and then the filter crumbs, and close ends the
 * container; html turns each ItemDTO into an li appended to it. The isFirst and isLast fields
 * carry position state between render calls, so crumbs must be emitted in list order.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.html.Code;
import renretia.html.ContainerTag;
import renretia.html.attr.Attribute;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Value;
import renretia.model.values.Path;
import renretia.model.values.Range;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.ui.jsp.util.Functions;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.util.AttributeUtils;
import renretia.util.StringUtils;
import renretia.util.html.HTMLCleaner;
import renretia.util.query.QueryExpressionBuilder;
import renretia.util.query.RefinementGroup;

public class BreadcrumbTag extends AbstractListTag<BreadcrumbTag.ItemDTO> {

    private static final Logger logger = LoggerFactory.getLogger(BreadcrumbTag.class);
	private Response response;
    protected Query query;
    private String fieldNames;
    /**
     * Prefix put in front of the display text of excluded filters.
     */
    private String excludeLabel = "not ";
    private String optionalLabel = "";
    private boolean showFieldName = false;
	/**
	 * Label length limit used by trim; zero or less leaves labels whole.
	 */
	private int maxCharacters;
    protected String action = null;
    private boolean showQuery = true;
    /**
     * SimpleDateFormat pattern for date ranges; null leaves range labels to the value's own
     * display text.
     */
    private String dateFormat;
	/**
	 * Position flag shared by all render calls in one tag run; it starts true and is set true
	 * again at the start of each grouped refinement block.
	 */
	private boolean isFirst = true;
	private boolean isLast;
    /**
     * Request for one refinement group per field; init switches it off when it cannot apply, and
     * rendering then checks it alongside query.isGrouping().
     */
    protected boolean groupByField = false;
    /**
     * Built in init from getFilters(); its refinement groups decide how filter crumbs are split
     * into blocks.
     */
    private QueryExpressionBuilder queryExpressionBuilder;

	public BreadcrumbTag() {
		super("breadcrumb-list", BreadcrumbTag.class, true);
        setBodyVariableName("breadcrumb");
		setStyle("breadcrumb-capsules");
	}

    /**
     * Same setup as the default constructor, but the given class is passed to the base tag as its
     * context.
     */
    public BreadcrumbTag(Class context) {
        super("breadcrumb-list", context, true);
        setBodyVariableName("breadcrumb");
        setStyle("breadcrumb-capsules");
    }

    @Override
    public void init() {
        // A query set through setQuery wins; only otherwise is the response's query used.
        if (query == null && response != null) {
            this.query = response.getQuery();
        }

        // Grouping needs the builder below, so it runs only where the builder is built.
        if (groupByField && response != null && query != null && !this.query.isGrouping()) {
            // Grouping is on only until the builder below has read it; the block after the builder
            // turns it off again.
            this.query.setGrouping(true);

            List<String> fieldToGroupList = new ArrayList<String>();

            for (Filter filter : getFilters()) {
                if (!(fieldToGroupList.contains(filter.getField())))
                    fieldToGroupList.add(filter.getField());

                // Each filter gets the index of its field in first-seen order, so filters on
                // fields color, size, color get groups 0, 1, 0.
                filter.setGroup(fieldToGroupList.indexOf(filter.getField()));
            }

        } else groupByField = false;

        if (response != null && query != null && getFilters() != null)
            queryExpressionBuilder = new QueryExpressionBuilder(
                    getFilters());

        // groupByField is still true only if the branch above ran, which means the query was not
        // grouping beforehand. The temporary flag and group numbers are cleared here, and later
        // rendering keys on groupByField instead.
        if (groupByField) {
            this.query.setGrouping(false);
            for (RefinementGroup group: queryExpressionBuilder.getRefinementGroups()) {
                for (Filter filter : group.getFilters()) {
                    filter.setGroup(-1);
                }
            }
        }

    }

    @Override
    public boolean shouldRender() {
        // Renders only with both a response and a query, and then only if there is at least one
        // filter or a non-default query text; query is checked first because getFilters
        // dereferences it.
        return response != null && query != null && ((getFilters() != null && getFilters().size() > 0) || (query.hasValue() && !query.isDefaultQuery()));
    }

    @Override
	public void open() throws JspException, IOException {
		
		// Set before the aggregated class string is read on the next line, so grouped lists carry
		// breadcrumb-group-list.
		if (query.isGrouping() || groupByField)
            setCssClass("breadcrumb-group-list");

        CssClassAggregator css = getCssClassAggregator();
        container = ol(cls(css.getAggregated()));
    }

	@Override
	public void prepare(final Writer writer) throws JspException, IOException {
        // The query crumb is rendered first because it clears isFirst; the filter crumbs then
        // follow in the same list.
        final List<Filter> filters = getFilters();
        renderQueryBreadcrumb(writer, filters);
        renderFilterBreadcrumbs(writer);
	}

    private void renderQueryBreadcrumb(final Writer writer, final List<Filter> filters) throws IOException {
        if (showQuery && query != null && query.hasValue() && !query.isDefaultQuery()) {

            if (query.isGrouping() || groupByField) {
                // In grouped mode the query crumb sits in its own nested li and ol, the same shape
                // as the filter groups, and addQueryBreadcrumb then marks it as last.
                li(cls("breadcrumb-group")).with(ol(cls("breadcrumb-list")).with(
                        exec(new Code() {
                            @Override
                            public void run() throws IOException {

                                addQueryBreadcrumb(writer, filters);
                            }
                        })
                ));

            } else
                addQueryBreadcrumb(writer, filters);
        }
    }

    private List<Filter> getFilters() {
        List<Filter> filtersFromQuery = query.getFilters(false);

        if (fieldNames == null) return filtersFromQuery;

        // Filters are bucketed by field, keeping their order within each field; the map and the
        // fieldNames string go to namedFromMap, which builds the returned list.
        final Map<String, Collection<Filter>> fieldsWithFiltersApplied = new HashMap<String, Collection<Filter>>();
        for(Filter filter : filtersFromQuery) {
            if(fieldsWithFiltersApplied.get(filter.getField()) != null) {
                fieldsWithFiltersApplied.get(filter.getField()).add(filter);
            }
            else {
                List<Filter> filtersForField = new ArrayList<Filter>();
                filtersForField.add(filter);
                fieldsWithFiltersApplied.put(filter.getField(), filtersForField);
            }
        }

        logger.trace("Field names specified for BreadcrumbTag: " + fieldNames);
        return new AttributeUtils().namedFromMap(fieldNames, fieldsWithFiltersApplied);
    }

    private void renderFilterBreadcrumbs(final Writer writer) throws JspException, IOException {

        for (final RefinementGroup group : queryExpressionBuilder.getRefinementGroups()) {

            ContainerTag innerOl = null, innerLi = null;

            // Blocks are wrapped only for a grouped query with two or more refinement groups, or
            // for groupByField; a grouped query with a single group renders flat. The same test
            // repeats below to close the wrappers, so nothing in between may change its result.
            if ((query.isGrouping() && queryExpressionBuilder.getRefinementGroups().size() > 1) || groupByField) {
                // Open LI
                innerLi = li(cls("breadcrumb-group",
                                Functions.formatAsCssName(group.getFilters().get(0).getField())));
                // Open OL
                innerOl = ol(cls("breadcrumb-list"));

                // Output Group refinement
                renderBreadcrumbGroup(group);
                logger.trace("Rendering a breadcrumb group");
            }

            // Get group of filters to make breadcrumb label from
            Map<String, List<Filter>> combinations = extractFilterCombinations(group);
            logger.trace("Number of filters to output as breadcrumbs for this group: " + combinations.size());
            // Each value is one crumb made from filters sharing a field and display text; f.get(0)
            // supplies its label and CSS classes, while its link drops every filter in f.
            Iterator<List<Filter>> filterIterator = combinations.values().iterator();
            while (filterIterator.hasNext()) {
                List<Filter> f = filterIterator.next();

                Query breadcrumbActionQuery = getBreadcrumbActionQuery(f);
                String displayValue = formatBreadcrumbDisplayValue(f.get(0));
                // True for the final combination of each group, so every grouped block ends with
                // its own last crumb.
                isLast = !filterIterator.hasNext();
                render(writer, new ItemDTO(ItemDTO.Type.FILTER, breadcrumbActionQuery, getLocalizer().getLocalized(displayValue), f.get(0), isFirst, isLast));
                isFirst = false;
            }

            if ((query.isGrouping() && queryExpressionBuilder.getRefinementGroups().size() > 1) || groupByField) {

                // Close OL
                innerOl.close();

                // Close LI
                innerLi.close();
            }

        }
    }

    private Query getBreadcrumbActionQuery(final List<Filter> filters) {
        // The link query starts from cloneAndReset of the tag's query, and the removal is applied
        // for every filter in the combination.
        final Query breadcrumbQuery = queryFactory.cloneAndReset(query);
        for (Filter filter : filters) {
            modifyQueryForBreadcrumbAction(breadcrumbQuery, filter);
        }

        return breadcrumbQuery;
    }

    private Query modifyQueryForBreadcrumbAction(final Query originalQuery,
                                                 final Filter filter) {
        // Removing a filter on this field also drops all sorts from the link's query.
        if (filter.getField().equals("federation_platform_source")) originalQuery.getSorts().clear();

        // Path values cut the filter list back to that level; any other value removes just that
        // filter through the list's remove.
        if (filter.getValue().getActual() instanceof Path) {
            return modifyQueryForHierarchicalBreadcrumbAction(originalQuery, filter.getField(), (Value<Path>) filter.getValue());
        } else {
            originalQuery.getFilters().remove(filter);
            return originalQuery;
        }
    }

    protected Query modifyQueryForHierarchicalBreadcrumbAction(final Query originalQuery,
                                                               final String field,
                                                               final Value<Path> filterValue) {
        // Walks the filters from the end, dropping each one until it meets the last filter with
        // this field and value, which is kept. For [a, p1, x, p2] and p1 the result is [a, p1];
        // with no match every filter is removed.
        ListIterator<Filter> breadcrumbQueryFilters = originalQuery.getFilters().listIterator(originalQuery.getFilters().size());
        Filter nextFilter;
        while(breadcrumbQueryFilters.hasPrevious()) {
            nextFilter = breadcrumbQueryFilters.previous();

            if (nextFilter.getField().equals(field) && nextFilter.getValue().equals(filterValue)) {
                break;
            }
            breadcrumbQueryFilters.remove();
        }

        return originalQuery;
    }

    protected String formatBreadcrumbDisplayValue(final Filter filter) {
        String displayValue = "";

        // With the default excludeLabel an excluded "red" shows as "not red".
        if (filter.isExclude()) displayValue += excludeLabel;

        if (filter.getValue().getActual() instanceof Range)
            displayValue += formatRangeDisplayValue(filter.getValue());
        else
            displayValue += filter.getValue().getDisplay();

        return displayValue;
    }

    protected String formatRangeDisplayValue(final Value<Range> value) {

        StringBuffer displayValue = new StringBuffer();
        // An explicit display text always wins over date formatting.
        if (value.hasDisplay()) {
            displayValue.append(value.getDisplay());
        } else if ((value.getActual() instanceof Range) && dateFormat != null) {
            Range range = value.getActual();
            // Dates are formatted only when dateFormat is set and an end is a Date. The result is
            // "from X to Y", with either part left out when that end is empty and a space only
            // when both are present.
            if ((range.getFrom() != null && range.getFrom() instanceof Date)
                    || (range.getTo() != null && range.getTo() instanceof Date)) {
                StringBuilder buf = new StringBuilder();
                if (!range.isFromEmpty()) {
                    buf.append("from ")
                            .append(new SimpleDateFormat(dateFormat).format(range.getFrom()));
                    if (!range.isToEmpty()) {
                        buf.append(" ");
                    }
                }
                if (!range.isToEmpty()) {
                    buf.append("to ")
                            .append(new SimpleDateFormat(dateFormat).format(range.getTo()));
                }
                displayValue.append(buf.toString());
            } else
                displayValue.append(value.getDisplay());
        } else {
            displayValue.append(value.getDisplay());
        }
        return displayValue.toString();
    }

    private void renderBreadcrumbGroup(RefinementGroup group) throws JspException, IOException {
        // Link query that removes every visible filter of the group at once, for the group's
        // remove control.
        final Query removeRefinementGroupQuery = queryFactory.cloneAndReset(this.query);

        String fieldName = null;

        // fieldName becomes the shared field if all visible filters agree on it, ignoring case,
        // and "" when they differ, which hides the name span below.
        for (Filter filter: group.getVisibleFilters()) {
            if (fieldName == null) fieldName = filter.getField();
            else if (!filter.getField().equalsIgnoreCase(fieldName)) {
                fieldName = "";
                break;
            }
        }

        for (Filter filterToRemove : group.getVisibleFilters()) {
            removeRefinementGroupQuery.getFilters().remove(filterToRemove);
        }

        // Group header: an li with the × link and, if showFieldName is on, the localized field
        // name.
        li(cls("breadcrumb remove-group")).with(
            renderBreadcrumbGroupAction(removeRefinementGroupQuery),
            when(showFieldName && !fieldName.equals(""))
                .use(span(cls("name")).with(
                        text(getLocalizer().getLocalized(fieldName))
                )).otherwise()
        );

        // Crumbs of this group count from first again, so each block has its own first item.
        isFirst = true;
        isLast = false;
    }

    private RequestURIResolver getRequestURIResolver() {
        // A new resolver per call, built from the current request and the optional action, turns a
        // query into a link target.
        return new RequestURIResolver(getRequest(), action);
    }

    private Map<String, List<Filter>> extractFilterCombinations(final RefinementGroup group) {
        // LinkedHashMap keeps first-seen order. The key is field, "-" and display text, so filters
        // that differ only in exclude or optional flags share one crumb.
        final Map<String, List<Filter>> combinations = new LinkedHashMap<String, List<Filter>>();
        for(Filter f : group.getVisibleFilters()) {
            String combination = f.getField() + "-" + f.getValue().getDisplay();
            if (combinations.containsKey(combination)) {
                combinations.get(combination).add(f);
            } else {
                combinations.put(combination, new ArrayList<Filter>(Arrays.asList(f)));
            }
        }

        return combinations;
    }

    @Override
	public void html(Writer writer, ItemDTO item) throws JspException, IOException {
        // Classes are breadcrumb, then query and auto-corrected for the query crumb, or the
        // field's CSS name, optional and exclude for a filter crumb, then first and last.
        Attribute.Class aClass = cls("breadcrumb");

        if (item.type.equals(ItemDTO.Type.QUERY)) {
            aClass.add("query");
            if (response != null && query.isAutoCorrected()) {
                aClass.add("auto-corrected");
            }

        } else if (item.type.equals(ItemDTO.Type.FILTER)) {
            aClass.add(Functions.formatAsCssName(item.filter.getField()));
            if (item.filter.getOptional() != Filter.Optional.NONE) {
                aClass.add("optional");
            }
            if (item.filter.isExclude()) {
                aClass.add("exclude");
            }
        }

        if (item.first) {
            aClass.add("first");
        }

        if (item.last) {
            aClass.add("last");
        }

        // Query crumbs carry a null filter, so the optional part tests the type before reading it.
        // The label is cut to maxCharacters before HTML cleaning.
        container.append(li(aClass).with(
            span(cls("l")).close(),
            renderPreBreadcrumbAction(item.filter),
            renderBreadcrumbAction(item.query, item.filter, HTMLCleaner.clean(trim(item.label)), item.last),
            when(item.type.equals(ItemDTO.Type.FILTER) && item.filter.getOptional() != Filter.Optional.NONE)
                .use(
                    span(cls("optional")).with(
		    			text(optionalLabel)
                    )
                ).otherwise(),
		    span(cls("r")).close()
        ));
	}

    protected ContainerTag renderBreadcrumbGroupAction(Query breadcrumbActionQuery) throws IOException {
        // Passes no filter, so the group remove control is always a link, labelled with the ×
        // entity.
        return renderBreadcrumbAction(breadcrumbActionQuery, null, "&#215;", false);
    }

	protected ContainerTag renderPreBreadcrumbAction(Filter filter) throws IOException {
        // Ignores its filter and always outputs a label element holding ×; subclasses can override
        // it.
        return custom("label").with(
            text("&#215;")
        );
    }

    protected ContainerTag renderBreadcrumbAction(Query breadcrumbActionQuery, Filter filter, String label, boolean last) throws IOException{
        // The last hierarchical breadcrumb is rendered without a link
        if (filter != null && filter.getValue().getActual() instanceof Path && last)
            return span().with(label);

        // Every other crumb links to the URI the resolver builds for its query.
        return a(href(getRequestURIResolver().resolveHref(breadcrumbActionQuery))).with(label);
    }
	
	private void addQueryBreadcrumb(final Writer writer, final List<Filter> filters) throws IOException {
		// The query crumb's link keeps the filters and clears only the query text.
		final Query breadcrumbQuery = queryFactory.cloneAndReset(query);
        breadcrumbQuery.setValue("");
		// The query crumb is last when no filter crumbs follow it in the same list: either there
		// are no filters, or grouped mode gives it its own block.
		isLast = filters == null || filters.size() == 0 || query.isGrouping() || groupByField;
        try {
            render(writer, new ItemDTO(ItemDTO.Type.QUERY, breadcrumbQuery, query.getValue().getDisplay(), isFirst, isLast));
        } catch (JspException e) {
            logger.error("Failed to render", e);
        }
        isFirst = false;
	}
	
	@Override
	public void close() throws JspException, IOException {
        // Ends the outer ol created in open().
        container.close();
	}

	private String trim(String s) {
		return maxCharacters > 0 ? StringUtils.limitLength(s, maxCharacters) : s;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
	
	/**
	 * A query set here is kept by init instead of the response's query.
	 */
	public void setQuery(Query query) {
		this.query = query;
	}

    public void setFieldNames(String fieldNames) { this.fieldNames = fieldNames; }

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}
	
	public void setExcludeLabel(String excludeLabel) {
		this.excludeLabel = excludeLabel;
	}

    public void setAction(String action) { this.action = action; }
	
	public void setOptionalLabel(String optionalLabel) {
		this.optionalLabel = optionalLabel;
	}

    public void setShowFieldName(boolean showFieldName) { this.showFieldName = showFieldName; }
	
	public void setShowQuery(boolean showQuery) {
		this.showQuery = showQuery;
	}

    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat;  }
    /**
     * init may turn this off again.
     */
    public void setGroupByField(boolean groupByField)  { this.groupByField = groupByField; }


    public static class ItemDTO {

        public enum Type {
            QUERY,
            FILTER
        }

        private Type type;
        @BodyVariable public Query query;
        @BodyVariable public String label;
        private Filter filter;
        @BodyVariable public boolean first;
        @BodyVariable public boolean last;

        /**
         * Used for the query crumb, which has no filter.
         */
        public ItemDTO(Type type, Query query, String label, boolean isFirst, boolean isLast) {
            this(type, query, label, null, isFirst, isLast);
        }

        public ItemDTO(Type type, Query query, String label, Filter filter, boolean isFirst, boolean isLast) {
            this.type = type;
            this.query = query;
            this.label = label;
            this.filter = filter;
            this.first = isFirst;
            this.last = isLast;
        }
    }
	
}
