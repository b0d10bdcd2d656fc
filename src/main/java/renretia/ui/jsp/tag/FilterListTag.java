/*
 * Renders a facet's filters as an ordered list of items, each drawn by a FacetFilterPattern.
 * setParent takes the facet and query from the nearest FacetTag, or else from the current item of
 * a FacetListTag, and also finds any enclosing FacetListFormTag. shouldRender builds filterList,
 * which prepare needs. prepare sorts and slices the list, builds include and exclude queries for
 * each item and renders each item through html, collecting checkbox filters in
 * visibleCheckboxFilters. close needs that set: it either writes the hidden form state and button,
 * or passes the set to the enclosing form tag.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.html.ContainerTag;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.ui.jsp.tag.html.filter.FacetFilterPattern;
import renretia.ui.jsp.tag.html.filter.FacetFilterPatternModel;
import renretia.ui.jsp.tag.html.filter.FacetFilterPatternParameters;
import renretia.ui.jsp.tag.html.filter.FacetFilterPatternServices;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.ui.jsp.util.ServerWeightCalculatorImpl;

public class FilterListTag extends AbstractListTag<FilterListTag.ItemDTO> {

    private static final Logger logger = LoggerFactory.getLogger(FilterListTag.class);

    /**
     * These are mutable statics, so reassigning them changes the default for every tag created
     * afterwards.
     */
    public static String DEFAULT_SHOW_MORE_LABEL = "Show more";
    public static String DEFAULT_SHOW_LESS_LABEL = "Show less";

    private List<FacetFilter> filterList;
    /**
     * Filled only in CHECKBOX select mode with the filters actually rendered; it is later excluded
     * from the hidden form state.
     */
    private Collection<Filter> visibleCheckboxFilters;

    private Query query;
    private Facet facet;

    private boolean weight = false;
    private String order;
    private boolean showEmpty = false;
    /**
     * How many filters appear before the "more" section; a negative value shows all of them.
     */
    private int show = 10;
    /**
     * Extra filters rendered after the first show entries, marked as "more".
     */
    private int showMore;
    private String showMoreLabel = DEFAULT_SHOW_MORE_LABEL;
    private String showLessLabel = DEFAULT_SHOW_LESS_LABEL;
    /**
     * A 1-based starting filter, which prepare turns into a 0-based index.
     */
    private int first;
    private boolean enableExclude;
    private boolean enableInclude;
    private boolean enableMetadata = true;
    private int maxCharacters = 0;
    private FacetFilterTag.CountNumber countNumber = FacetFilterTag.CountNumber.FORMATTED;
    private FacetListFormTag facetListFormTag;
    private String platformName;
    private FilterFormBuilder.SelectType selectType;
    private String format;

    protected String buttonLabel = "Apply Filters";
    protected String action;

    /**
     * Set only when open creates this tag's own checkbox form; close uses it to decide between
     * closing the form and delegating to facetListFormTag.
     */
    private ContainerTag form;

    public FilterListTag(Class context) {
        super("filter-list", context);
    }

    public FilterListTag() {
        this(FilterListTag.class);
    }

    /**
     * Matches "checkbox" ignoring case; anything else gives CLICK, and a null select throws
     * NullPointerException.
     */
    public static FilterFormBuilder.SelectType getSelectType(String select) {
        if (select.equalsIgnoreCase(FilterFormBuilder.CHECKBOX)) {
            return FilterFormBuilder.SelectType.CHECKBOX;
        }
        return FilterFormBuilder.SelectType.CLICK;
    }

    @Override
    public boolean shouldRender() {
        // With no facet or no filters, an empty list with the "empty" class is still written. A
        // write failure is logged and not rethrown.
        if (facet == null || (facet.getFilters() == null) || (facet.getFilters().size() <= 0)) {
            try {
                ol(cls(getCssClassAggregator().getAggregated(), "empty")).close();
            } catch (IOException e) {
                logger.error("Failed to write tag", e);
            }
            return false;
        }

        // Copies the list so the removals below do not touch the facet's own list.
        filterList = new ArrayList<FacetFilter>(facet.getFilters());

        if (!showEmpty) {
            Iterator<FacetFilter> i = filterList.iterator();

            while (i.hasNext()) {
                FacetFilter f = i.next();
                // Keeps only filters with count at least 1 and a non-empty actual value. For
                // example, count 0 is dropped, and count 3 with value "" is dropped.
                if (!(f.getCount() >= 1 && !(f.getValue().getActualAsString().equals("")))) {
                    i.remove();
                }
            }
        }

        // Same as showEmpty || !filterList.isEmpty().
        return !(!showEmpty && filterList.size() == 0);
    }

    @Override
    public void prepare(Writer writer) throws JspException, IOException {

        // originalShow marks where the "more" section starts; calculatedShow becomes the exclusive
        // end index of the loop.
        int originalShow = show;
        int calculatedShow = originalShow;

        // A negative show means all remaining filters, e.g. show -1 with 25 filters sets both
        // values to 25.
        if (originalShow < 0) {
            calculatedShow = filterList.size();
            originalShow = calculatedShow;
        }

        List<FacetFilter> filters = new ArrayList<FacetFilter>();
        if (weight) {
            // The weighting calculator returns the list to use in place of a plain copy.
            filters = new ServerWeightCalculatorImpl(originalShow).addWeight(facet.getField(), filterList);
        } else {
            filters.addAll(filterList);
        }

        visibleCheckboxFilters = new HashSet<Filter>(filters.size());

        // For example, show 10 with showMore 5 renders up to 15 filters.
        if (showMore > 0) {
            calculatedShow = calculatedShow + showMore;
        }

        sortFilters(filters, order, weight);

        // Converts 1-based to 0-based, e.g. first 3 starts at index 2. Zero, or a value past the
        // list size, is left unchanged.
        if (first > 0 && first <= filters.size())
            first--;

        // Clamps the end to the list, e.g. 15 wanted with 12 filters gives 12.
        if (calculatedShow > filters.size())
            calculatedShow = filters.size();

        // position counts rendered items from 1 and drives the even, first and last flags.
        int position = 0;
        boolean hasMore = false;
        for (int i = first; i < calculatedShow; i++) {
            position++;
            FacetFilter facetFilter = filters.get(i);

            if (selectType == FilterFormBuilder.SelectType.CHECKBOX) {
                visibleCheckboxFilters.add(facetFilter);
            }

            getLocalizer().getLocalized(facetFilter.getValue());

            // The include query stays null when there is no query, and so does the exclude query.
            Query q = null;
            if (query != null) {
                q = queryFactory.cloneAndReset(query);
                q.addFilter(facetFilter);
            }

            Query excludeQuery = null;
            if (enableExclude && query != null) {
                Filter excludeFilter = facetFilter.copy();
                excludeFilter.setExclude(true);
                // Built with the page's factory, like the include query, so the body can use ${excludeQuery.url}.
                excludeQuery = queryFactory.cloneAndReset(query);
                excludeQuery.addFilter(excludeFilter);
            }

            // Once true, hasMore stays true for every later item. For example, show 10, showMore 5
            // and first 0 flag indices 10 to 14 and also write the more link.
            if (i >= originalShow) {
                hasMore = true;
            }

            // last holds when position + first reaches calculatedShow. For example, a start index
            // of 2 and an end of 12 give ten items, and position 10 is last.
            ItemDTO item = new ItemDTO(
                    facet,
                    facetFilter,
                    query,
                    q,
                    excludeQuery,
                    position % 2 == 0,
                    position == 1,
                    position + first == calculatedShow,
                    hasMore,
                    order,
                    weight,
                    selectType
            );

            this.render(writer, item);
        }

        if (hasMore) {
            // Both labels go into data attributes, so the link text can be switched between them.
            li(cls("more-link", "last")).with(
                    a(href("#"), cls("label"), data("show-more-text", showMoreLabel), data("show-less-text", showLessLabel)).with(
                            text(showMoreLabel)
                    )
            );
        }
    }

    @Override
    public void open() throws JspException, IOException {
        final CssClassAggregator cssClassAggregator = getCssClassAggregator();

        // The facet's "type" parameter value becomes a CSS class, and a "shallow" parameter adds
        // "shallow-hierarchical".
        if (facet.getParameters().hasParameter("type")) {
            cssClassAggregator.addCssClass(facet.getParameters().getParameterStringValue("type"));
        }
        if (facet.getParameters().hasParameter("shallow")) {
            cssClassAggregator.addCssClass("shallow-hierarchical");
        }

        // An own form is opened only in checkbox mode without an enclosing FacetListFormTag. form
        // keeps that reference after container is reassigned to the list below.
        if (facetListFormTag == null) { // facetListFormTag is the form tag
            if (selectType == FilterFormBuilder.SelectType.CHECKBOX) {
                form = container = form(cls("filter-list-form"), attr("method", "GET"));
            }
        }

        container = ol(cls(cssClassAggregator.getAggregated()));
    }

    protected RequestURIResolver getRequestURIResolver() {
        return new RequestURIResolver(getRequest(), action);
    }

    @Override
    public void html(Writer writer, ItemDTO item) throws JspException, IOException {
        // Items past the show limit get the extra "more" CSS class.
        CssClassAggregator cssAggregator = new CssClassAggregator("filter", item.hasMore ? "more" : "", "");
        FacetFilterPatternServices services = new FacetFilterPatternServices(queryFactory, getLocalizer(), getFormatter(), getRequestURIResolver(), cssAggregator);
        FacetFilterPatternModel model = new FacetFilterPatternModel(facet, item.query, item.filter, item.includeQuery, item.excludeQuery);
        // An item counts as last for the pattern only if it is outside the "more" section.
        FacetFilterPatternParameters parameters = new FacetFilterPatternParameters(showLessLabel, facet.getParameters().getParameterBooleanValue("recursive"), countNumber, selectType, maxCharacters, item.isEven, item.isFirst, (!item.hasMore) && (item.isLast), true, true, "", "", enableMetadata, enableExclude, enableInclude, showEmpty, weight, order, format, show, showMore, showMoreLabel);
        FacetFilterPattern pattern = new FacetFilterPattern(writer, services, model, parameters);
        pattern.html();
    }

    @Override
    public void close() throws JspException, IOException {
        // The list is closed first, so the hidden inputs and button are written after the list but
        // inside the form.
        container.close();

        if (form != null) {
            // With a null or empty button label, the form is closed with no hidden state and no
            // button.
            if (buttonLabel != null && !buttonLabel.equals("")) {
                FilterFormBuilder builder = new FilterFormBuilder(getJspContext().getOut(), this.getClass(), queryFactory);
                builder.addQueryToFilterListForm(query, facet, visibleCheckboxFilters);
                builder.addSubmitButton(buttonLabel);
            }

            form.close();
        } else if (facetListFormTag != null) {
            // Inside an enclosing form tag, this tag's visible checkbox filters are handed over to
            // it instead of being written here.
            facetListFormTag.addVisibleCheckboxFilters(visibleCheckboxFilters);
        }
    }

    /**
     * "alphabetical" and "count" are matched ignoring case. Weighting with a null or empty order
     * also sorts by count. Any other order, e.g. "relevance", keeps the incoming order.
     */
    public static void sortFilters(List<FacetFilter> filters, String order, boolean weight) {
        if (order != null && order.equalsIgnoreCase("alphabetical")) {
            Collections.sort(filters, FacetFilter.getAlphabeticalComparator());
        } else if ((order != null && order.equalsIgnoreCase("count")) || ((weight && order == null) || (weight && order != null && order.length() == 0))) {
            Collections.sort(filters, FacetFilter.getCountComparator());
        }
    }

    @Override
    public void setParent(JspTag parent) {
        super.setParent(parent);

        boolean facetFound = false;

        // Same lookup as in FieldTag: a direct parent counts only if it is a facet or facet-list
        // tag, and a FacetTag takes priority.
        if (parent != null && !(parent instanceof FacetTag) && !(parent instanceof FacetListTag)) {
            parent = findAncestorWithClass(this, FacetTag.class);
        }

        if (parent != null && parent instanceof FacetTag) {
            FacetTag facetTag = (FacetTag) parent;
            this.facet = facetTag.getFacet();
            this.query = facetTag.getQuery();
            facetFound = true;
            facetListFormTag = facetTag.getFacetListFormTag();
        }

        if (!facetFound) {
            if (getParent() != null && !(parent instanceof FacetListTag)) {
                parent = findAncestorWithClass(this, FacetListTag.class);
            }

            if (parent != null && parent instanceof FacetListTag) {
                this.facet = ((FacetListTag) parent).getCurrentItem().facet;
                this.query = ((FacetListTag) parent).getCurrentItem().query;
            }
        }

        // When the FacetTag supplied no form tag, the nearest FacetListFormTag ancestor is used,
        // if there is one.
        if (facetListFormTag == null) {
            facetListFormTag = (FacetListFormTag) findAncestorWithClass(this, FacetListFormTag.class);
        }
    }

    public void setFacet(Facet facet) {
        this.facet = facet;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setShowMore(int showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreLabel(String showMoreLabel) {
        this.showMoreLabel = showMoreLabel;
    }

    public void setShowLessLabel(String showLessLabel) {
        this.showLessLabel = showLessLabel;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setWeight(boolean weight) {
        this.weight = weight;
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setEnableExclude(boolean enableExclude) {
        this.enableExclude = enableExclude;
    }

    public void setEnableInclude(boolean enableInclude) {
        this.enableInclude = enableInclude;
    }

    public void setEnableMetadata(boolean enableMetadata) {
        this.enableMetadata = enableMetadata;
    }

    public void setCountNumber(String countNumber) {
        // The value is trimmed and uppercased, so " formatted " gives FORMATTED; an unknown name
        // throws IllegalArgumentException from Enum.valueOf.
        this.countNumber = FacetFilterTag.CountNumber.valueOf(countNumber.trim().toUpperCase());
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    public void setSelect(String select) {
        setSelectType(getSelectType(select));
    }

    public FilterFormBuilder.SelectType getSelectType() {
        return selectType;
    }

    public void setSelectType(FilterFormBuilder.SelectType selectType) {
        this.selectType = selectType;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public static class ItemDTO {

        @BodyVariable
        protected Facet facet;

        @BodyVariable
        protected FacetFilter filter;

        protected Query query;

        @BodyVariable(var = "filterQuery")
        protected Query includeQuery;

        @BodyVariable
        protected Query excludeQuery;

        @BodyVariable(var = "even")
        protected boolean isEven;

        @BodyVariable(var = "first")
        protected boolean isFirst;

        @BodyVariable(var = "last")
        protected boolean isLast;

        protected boolean hasMore;
        protected String order;
        protected boolean weight;
        protected FilterFormBuilder.SelectType selectType;

        public ItemDTO(Facet facet, FacetFilter filter, Query query, Query includeQuery, Query excludeQuery, boolean even, boolean first, boolean last, boolean hasMore, String order, boolean weight, FilterFormBuilder.SelectType selectType) {
            this.facet = facet;
            this.filter = filter;
            this.query = query;
            this.includeQuery = includeQuery;
            this.excludeQuery = excludeQuery;
            this.isEven = even;
            this.isFirst = first;
            this.isLast = last;
            this.hasMore = hasMore;
            this.order = order;
            this.weight = weight;
            this.selectType = selectType;
        }
    }
}
