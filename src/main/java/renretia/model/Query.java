package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import renretia.model.auth.User;

/**
 * A search query: the free text, filters, sorts, paging and the options sent to a platform.
 */
public class Query implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The query's URL parameters; toString() gives the parameter name.
     */
    public enum QueryParameter {
        QUERY("q"), MODIFIED_QUERY("mq"), TYPE("type"), RESULTS_PER_PAGE("rpp"), MAX_RESULTS("maxresults"),
        FIELDS("fields"), FACETS("facets"), PAGE("page"), SORTS("sort"), FILTER("f"), VIEW("view"),
        CUSTOM("custom");

        private final String name;

        QueryParameter(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final long DEFAULT_RESULTS_PER_PAGE = 10;

    private String target = "";
    private Value<String> value = new Value<>("");
    private String modifiedQuery;
    private String type;
    private String view;
    private long page = 1;
    private long resultsPerPage = DEFAULT_RESULTS_PER_PAGE;
    private long maxResults;
    private List<String> fields = new ArrayList<>();
    private List<String> facets = new ArrayList<>();
    private List<Filter> filters = new ArrayList<>();
    private List<Sort> sorts = new ArrayList<>();
    private final Map<String, String> customParameters = new LinkedHashMap<>();
    private Set<String> transientParameters = new LinkedHashSet<>();
    private User user;
    private boolean grouping;
    private boolean facetsEnabled = true;
    private boolean defaultQuery;
    private boolean autoCorrected;

    /**
     * The path the query's links go to. Never null.
     */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target != null ? target : "";
    }

    /**
     * The free-text query. Never null: an empty Value when there is no text.
     */
    public Value<String> getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = new Value<>(value != null ? value : "");
    }

    public boolean hasValue() {
        return !value.getActualAsString().trim().isEmpty();
    }

    public String getModifiedQuery() {
        return modifiedQuery;
    }

    public void setModifiedQuery(String modifiedQuery) {
        this.modifiedQuery = modifiedQuery;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    /**
     * The 1-based page.
     */
    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = Math.max(1, page);
    }

    /**
     * 0 asks for the hit count only.
     */
    public long getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(long resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    /**
     * The 0-based index of the page's first result: (page - 1) * results per page.
     */
    public long getOffset() {
        return (page - 1) * resultsPerPage;
    }

    /**
     * The most results to fetch, 0 for no limit.
     */
    public long getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(long maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * The fields results should carry (empty for the platform's default). The live list.
     */
    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields != null ? fields : new ArrayList<>();
    }

    /**
     * The facets to compute (empty for the platform's default). The live list.
     */
    public List<String> getFacets() {
        return facets;
    }

    public void setFacets(List<String> facets) {
        this.facets = facets != null ? facets : new ArrayList<>();
    }

    public boolean isFacetsEnabled() {
        return facetsEnabled;
    }

    public void setFacetsEnabled(boolean facetsEnabled) {
        this.facetsEnabled = facetsEnabled;
    }

    /**
     * Extra platform-specific parameters (the CUSTOM "key=value" pairs). The live map.
     */
    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    /**
     * The names of the parameters fixed by the page, left out of query strings.
     */
    public Set<String> getTransientParameters() {
        return transientParameters;
    }

    public void setTransientParameters(Set<String> transientParameters) {
        this.transientParameters = transientParameters != null ? transientParameters : new LinkedHashSet<>();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean hasUser() {
        return user != null;
    }

    /**
     * Whether the filters are bucketed into refinement groups by {@link Filter#getGroup()}.
     */
    public boolean isGrouping() {
        return grouping;
    }

    public void setGrouping(boolean grouping) {
        this.grouping = grouping;
    }

    /**
     * True when the text is the platform's default query (then it is not shown).
     */
    public boolean isDefaultQuery() {
        return defaultQuery;
    }

    public void setDefaultQuery(boolean defaultQuery) {
        this.defaultQuery = defaultQuery;
    }

    /**
     * True when the spell checker replaced the text.
     */
    public boolean isAutoCorrected() {
        return autoCorrected;
    }

    public void setAutoCorrected(boolean autoCorrected) {
        this.autoCorrected = autoCorrected;
    }

    /*
     * Filters
     */

    /**
     * The live list of all filters, hidden ones included.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * @param includeHidden false leaves hidden filters out (a new list of the query's own filters)
     */
    public List<Filter> getFilters(boolean includeHidden) {
        if (includeHidden) {
            return filters;
        }
        List<Filter> visible = new ArrayList<>();
        for (Filter filter : filters) {
            if (!filter.isHidden()) {
                visible.add(filter);
            }
        }
        return visible;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters != null ? filters : new ArrayList<>();
    }

    /**
     * Appends the filter unless an equal one is present.
     */
    public void addFilter(Filter filter) {
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
    }

    /**
     * Removes every filter equal to the given one.
     */
    public void removeFilter(Filter filter) {
        filters.removeIf(f -> f.equals(filter));
    }

    /**
     * True when a filter has the given filter's field and value and the given flags.
     */
    public boolean hasFilter(Filter filter, boolean exclude, boolean hidden) {
        for (Filter f : filters) {
            if (Objects.equals(f.getField(), filter.getField()) && Objects.equals(f.getValue(), filter.getValue())
                    && f.isExclude() == exclude && f.isHidden() == hidden) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a filter on the field has the value (compared by string form), whatever its flags.
     */
    public boolean hasFilter(String field, Value<?> value) {
        for (Filter f : filters) {
            if (Objects.equals(f.getField(), field) && Objects.equals(f.getValue(), value)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFiltersForField(String field) {
        for (Filter f : filters) {
            if (Objects.equals(f.getField(), field)) {
                return true;
            }
        }
        return false;
    }

    public void removeFiltersForField(String field) {
        filters.removeIf(f -> Objects.equals(f.getField(), field));
    }

    /*
     * Sorts
     */

    /**
     * The live list of sorts, first level first. Empty for the default sort.
     */
    public List<Sort> getSorts() {
        return sorts;
    }

    /**
     * Replaces a sort on the same field in place, or appends the sort. The default sort clears the
     * sorts, so the query is on its default sort.
     */
    public void addSort(Sort sort) {
        if (sort == null) {
            return;
        }
        if (Sort.DEFAULT_FIELD.equals(sort.getField())) {
            sorts.clear();
            return;
        }
        for (ListIterator<Sort> it = sorts.listIterator(); it.hasNext(); ) {
            if (Objects.equals(it.next().getField(), sort.getField())) {
                it.set(sort);
                return;
            }
        }
        sorts.add(sort);
    }

    public boolean hasSort(String field) {
        return getSort(field) != null;
    }

    /**
     * The query's own sort on the field, or null.
     */
    public Sort getSort(String field) {
        for (Sort sort : sorts) {
            if (Objects.equals(sort.getField(), field)) {
                return sort;
            }
        }
        return null;
    }

    public boolean isDefaultSort() {
        for (Sort sort : sorts) {
            if (!Sort.DEFAULT_FIELD.equals(sort.getField())) {
                return false;
            }
        }
        return true;
    }
}
