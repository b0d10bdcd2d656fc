/*
 * Builds a row of tabs, either filter tabs that each apply one or more values of fieldName, or
 * path tabs whose state PathTab works out. init parses the tabs expression and adjusts the tag's
 * query by clearing named filters, setting the target and, in filter mode, removing filters that
 * belong to a tab. It then creates the Tab objects with labels, optional counts from the matching
 * facet and optional tooltips, and notes the active label. open creates an ol container, prepare
 * renders each tab into it, and close ends it before running the body. The active label is also
 * recorded per field in the shared context under "tabs".
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;

import org.apache.commons.collections.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.ui.jsp.tag.html.tabs.FilterTab;
import renretia.ui.jsp.tag.html.tabs.PathTab;
import renretia.ui.jsp.tag.html.tabs.Tab;
import renretia.ui.jsp.util.Functions;
import renretia.util.AttributeUtils;
import renretia.util.ParallelFilterUtils;

public class TabsTag extends AbstractListTag<Tab> {

    private static final Logger logger = LoggerFactory.getLogger(TabsTag.class);

    public enum Mode { PATH, FILTER }
    /**
     * When true an extra first tab labelled allLabel is added, and it takes tooltip position 0.
     */
    private boolean all = true;
    private String allLabel = "All";
    private String tabExpression = "";
    private String fieldName = null;
    private String action = "";
    private Response response;
    private Query query;
    private Platform platform;
    private String mode;
    private String clear;
    private String tooltips = null;
    private String[] tips = null;
    /**
     * Label of the tab found active during init; stays null when no tab is active, and
     * getActiveTab returns it.
     */
    private String activeLabel = null;
    private boolean alwaysClickable = false;
    private boolean alwaysEnabled = false;
    private FacetFilterTag.CountNumber countNumber = FacetFilterTag.CountNumber.FORMATTED;

    /**
     * Rebuilt by each init call and rendered by prepare in the order they were added.
     */
    private List<Tab> tabs;

    public TabsTag() {
        super("tabs", TabsTag.class, true, false);
        setStyle("tabs");
    }

    @Override
    public boolean shouldRender() {
        // An empty or null tabs expression suppresses execute, though TagSupport still calls init
        // before this check.
        return tabExpression != null && tabExpression.length() > 0;
    }

    @Override
    public void init() {

        // Each map key holds the actual values, several joined by '|', and each map value is the
        // tab's display label, as the loops below read them; key "a|b" stands for values a and b.
        Map<String, String> fieldValues = Functions.parseKeyValuePairs(tabExpression, ",", "=");
        tabs = new ArrayList<Tab>();

        // getMode returns an upper-case constant name, so this lookup matches; an unknown explicit
        // mode has already thrown IllegalArgumentException inside getMode.
        Mode mode = Mode.valueOf(getMode());
        Query query = getQuery();

        // remove filters from the query if necessary
        if (clear != null) {

            // clear existing filters on the query
            Map<String,Filter> filtersApplied = new HashMap<String,Filter>(query.getFilters().size());
            // Filters are keyed by field, so when two filters share a field only the later one is
            // in this map, and only it can be chosen for clearing.
            for (Filter filter : query.getFilters()) {
                filtersApplied.put(filter.getField(), filter);
            }

            List<Filter> filtersToClear = new AttributeUtils().namedListFromCollection(clear, filtersApplied);
            // ListUtils.subtract returns a new list with one occurrence removed for each filter to
            // clear, and that list becomes the query's filters.
            List<Filter> filtersToKeep = ListUtils.subtract(query.getFilters(), filtersToClear);
            query.setFilters(filtersToKeep);
        }

        // set a target in the query if specified
        if (action != null && !action.equals("") && query != null) {
            query.setTarget(action);
        }

        // Build up the array of tips from the single tooltips string passed in
        if (tooltips != null && tooltips.length() > 0) {
            // Tooltips are split on a literal '|' and handed out by tab position.
            tips = tooltips.split("\\|");
        }

        // In filter mode, filters on fieldName whose values belong to a tab are taken out before
        // any tab is built, and the set of removed values decides which tab is active.
        if (mode == Mode.FILTER) {
            // Remove all filters on this field whose values belong to a tab
            Set<String> activeFilterSet = removeAllFiltersByValue(query, fieldValues);

            // Process the facet when a platform is given
            if (platform != null) {
                ParallelFilterUtils.process(platform, queryFactory, response, getFacet());
            }
            int idx = 0;

            if (all) {

                boolean filterTabActive = false;
                // The All tab is active only when no filter was removed; buildFilterTab gets a
                // null value for it.
                if (activeFilterSet.size() == 0) {
                    filterTabActive = true;
                    activeLabel = allLabel;
                }

                Tab tab = buildFilterTab(allLabel, null, filterTabActive);

                // The All tab gets a count only when it has a URL, a response and facet exist, and
                // the response facts hold the entry named for fieldName; that fact is cast to
                // Long.
                if (tab.getURL() != null && response != null && getFacet() != null && response.getFacts().hasValue(ParallelFilterUtils.getFactName(fieldName))) {
                    tab.setCountNumber(countNumber);
                    tab.setCount((Long)response.getFacts().getFirst(ParallelFilterUtils.getFactName(fieldName)));
                    tab.setCountIsMinimum(getFacet().getParameters().getParameterBooleanValue("count-minimum"));
                }

                if (tips != null && tips.length > 0) {
                    tab.setTooltip(tips[0]);
                }

                tabs.add(tab);
                idx++;
            }

            for (Map.Entry<String, String> tabPair : fieldValues.entrySet()) {
                String display = tabPair.getValue();
                String actualValues = tabPair.getKey();
                boolean filterTabActive = false;

                Set<String> tabFilterSet = new HashSet<String>(Arrays.asList(actualValues.split("\\|")));

                // A tab is active only if its value set equals the removed set exactly, in any
                // order: with filters a and b removed, tab "a|b" is active and tab "a" is not; if
                // several match, the last one's label is kept.
                if (tabFilterSet.equals(activeFilterSet)) {
                    filterTabActive = true;
                    activeLabel = display;
                }

                Tab tab = buildFilterTab(display, actualValues, filterTabActive);

                if (fieldName != null && response != null && getFacet() != null) {
                    tab.setCountNumber(countNumber);
                    // The count sums the matching facet filters, see getFilterCount.
                    tab.setCount(getFilterCount(actualValues, display));
                    tab.setCountIsMinimum(getFacet() != null ? getFacet().getParameters().getParameterBooleanValue("count-minimum") : false);
                }
                // Tips are used while idx is below their count; with two tips and four tabs the
                // last two tabs get none.
                if (tips != null && tips.length-1 >= idx) {
                    tab.setTooltip(tips[idx]);
                }

                tabs.add(tab);

                idx++;
            }
        } else if (mode == Mode.PATH) {
            int idx = 0;
            if (all) {

                // The All path tab is built with an empty value, and its active state comes from
                // PathTab.
                PathTab tab = new PathTab(getRequest(), queryFactory, query, allLabel, action, "", alwaysClickable, alwaysEnabled);

                if (!tab.isActive() && tab.getURL() != null) {
                    // an inactive tab with a link gets no count
                } else {
                    if (getFacet() != null && response.getFacts().hasValue(ParallelFilterUtils.getFactName(fieldName))) {
                        tab.setCountNumber(countNumber);
                        tab.setCountIsMinimum(getFacet().getParameters().getParameterBooleanValue("count-minimum"));
                        tab.setCount((Long)response.getFacts().getFirst(ParallelFilterUtils.getFactName(fieldName)));
                    }
                }

                if (tab.isActive()) {
                    activeLabel = allLabel;
                }

                tabs.add(tab);
                idx++;
            }

            for (Map.Entry<String, String> tabPair : fieldValues.entrySet()) {
                PathTab tab = new PathTab(getRequest(), queryFactory, query, tabPair.getValue(), action, tabPair.getKey(), alwaysClickable, alwaysEnabled);
                // If several path tabs report active, the last one's label wins.
                if (tab.isActive()) {
                    activeLabel = tabPair.getValue();
                }

                if (getFacet() != null) {
                    tab.setCountNumber(countNumber);
                    tab.setCount(getFilterCount(tabPair.getKey(), tabPair.getValue()));
                    tab.setCountIsMinimum(getFacet().getParameters().getParameterBooleanValue("count-minimum"));
                }

                if (tips != null && tips.length-1 >= idx) {
                    tab.setTooltip(tips[idx]);
                }

                tabs.add(tab);
                idx++;
            }
        }

        // global settings
        Map<String,String> tabRegistry;
        // The shared context keeps one map under "tabs" holding the active label per fieldName, or
        // under "path" when no field is set, plus the latest one under "last"; with fieldName
        // "type" and active tab "News" the map gains type=News and last=News.
        if (globalSettings.containsKey("tabs")) {
            tabRegistry = (Map)globalSettings.get("tabs");
        } else {
            tabRegistry = new LinkedHashMap<String, String>();
        }
        globalSettings.put("tabs", activeLabel);
        if (fieldName != null) {
            tabRegistry.put(fieldName, activeLabel);
        } else {
            tabRegistry.put("path", activeLabel);
        }

        tabRegistry.put("last", activeLabel);
        globalSettings.put("tabs", tabRegistry);
    }

    @Override
    public void open() throws JspException, IOException {
        // The list gets the aggregated CSS classes, plus "overflow" whenever tooltips are set.
        container = ol(cls(getCssClassAggregator().getAggregated()), when(hasTooltips(), cls("overflow")));
    }

    @Override
    public void prepare(Writer writer) throws JspException, IOException {
        // Tabs are rendered in the order init added them, each after receiving the writer.
        for (Tab tab : tabs) {
            tab.setWriter(writer);
            render(writer, tab);
        }
    }

    public String getActiveTab() {
        return activeLabel;
    }

    /**
     * Gathers every single value from all tab keys, then removes through the list iterator each
     * filter on fieldName (field compared ignoring case) whose actual value is among them
     * (compared exactly); keys "a|b" and "c" with filters type=a and type=d remove only type=a and
     * return {a}.
     */
    private Set<String> removeAllFiltersByValue(Query query, Map<String, String> fieldValues) {

        List<String> values = new ArrayList<String>();
        for (String value : fieldValues.keySet()) {
            values.addAll(Arrays.asList(value.split("\\|")));
        }
        ListIterator<Filter> filters = query.getFilters().listIterator();
        Set<String> set = new HashSet<String>();

        while (filters.hasNext()) {
            Filter filter = filters.next();
            if (filter.getField().equalsIgnoreCase(fieldName)) {
                if (values.contains(filter.getValue().getActualAsString())) {
                    set.add(filter.getValue().getActualAsString());
                    filters.remove();
                }
            }
        }
        return set;
    }

    /**
     * Sums counts over the matching facet filters; they are collected in a set first, so a filter
     * matched by several values counts once, and "a|b" with a at 3 and b at 5 gives 8.
     */
    private long getFilterCount(String actualValues, String display) {
        long count = 0;
        for (FacetFilter filter : getFacetFiltersForValue(actualValues, display)) {
            count += filter.getCount();
        }

        return count;
    }

    private Set<FacetFilter> getFacetFiltersForValue(String actualValues, String display) {
        Set<FacetFilter> filters = new HashSet<FacetFilter>();
        Facet facet = getFacet();

        String[] values = actualValues.split("\\|");

        if (facet != null) {
            for (FacetFilter facetFilter : facet.getFilters()) {
                for (String actual : values) {
                    // A facet filter matches on its actual value or on its display text equal to
                    // the tab label, both ignoring case, so a tab labelled "News" also counts a
                    // filter displayed as "News" whatever its value.
                    if (facetFilter.getValue().getActualAsString().equalsIgnoreCase(actual) || facetFilter.getValue().getDisplay().equalsIgnoreCase(display)) {
                        filters.add(facetFilter);
                    }
                }
            }
        }
        return filters;
    }

    @Override
    public void html(Writer writer, Tab tab) throws JspException, IOException {
        container.append(tab.html());
    }

    @Override
    public void close() throws JspException, IOException {
        container.close();

        // The body runs only after the list is closed; its failures are logged and rethrown
        // unchanged.
        if (getJspBody() != null) {
            try {
                getJspBody().invoke(null);
            } catch (JspException e) {
                logger.error("Failed to invoke body");
                throw e;
            } catch (IOException e) {
                logger.error("Failed to invoke body");
                throw e;
            }
        }
    }

    /**
     * An explicit mode wins and is upper-cased, so "filter" works and an unknown name throws
     * IllegalArgumentException; otherwise filter mode needs both fieldName and response, and
     * anything else falls back to path.
     */
    public String getMode() {
        if (mode != null) {
            return Mode.valueOf(mode.toUpperCase()).toString();
        }
        if (fieldName != null && response != null) {
            return Mode.FILTER.toString();
        }
        return Mode.PATH.toString();
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Returns the first facet whose field equals fieldName ignoring case; with no response or no
     * fieldName the result is null.
     */
    public Facet getFacet() {
        if (response != null) {
            for (Facet facet : response.getFacets().values()) {
                if (facet.getField().equalsIgnoreCase(fieldName)) {
                    return facet;
                }
            }
        }
        return null;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public void setAllLabel(String allLabel) {
        this.allLabel = allLabel;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setTabs(String tabExpression) {
        this.tabExpression = tabExpression;
    }

    public void setResponse(Response response) {
        this.response = response;
        // The response's query is taken only when no query is set yet, so a query set earlier is
        // kept, and one set later replaces it.
        if (response != null && response.getQuery() != null && query == null) {
            setQuery(response.getQuery());
        }
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        // The tag keeps what queryFactory.cloneAndReset returns, and init later changes that
        // object's filters and target.
        this.query = queryFactory.cloneAndReset(query);
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAlwaysClickable(boolean alwaysClickable) {
        this.alwaysClickable = alwaysClickable;
    }

    public void setCountNumber(String countNumber) {
        // Trimmed and upper-cased before lookup, so " formatted " is accepted; unknown names throw
        // IllegalArgumentException.
        this.countNumber = FacetFilterTag.CountNumber.valueOf(countNumber.trim().toUpperCase());
    }

    public void setClear(String clear) {
        this.clear = clear;
    }

    public void setAlwaysEnabled(boolean alwaysEnabled) {
        this.alwaysEnabled = alwaysEnabled;
    }

    public void setTooltips(String tooltips) {
        this.tooltips = tooltips;
    }

    private boolean hasTooltips() {
        return tooltips != null && !tooltips.isEmpty();
    }

    /**
     * An active tab that need not stay clickable is built from its label alone; every other tab
     * also receives the query, action, field and value.
     */
    private FilterTab buildFilterTab(String label, String value, boolean isActive) {
        return isActive && !alwaysClickable
                ? new FilterTab(label, alwaysEnabled)
                : new FilterTab(queryFactory, query, action, fieldName, value, label, isActive, alwaysEnabled);
    }
}
