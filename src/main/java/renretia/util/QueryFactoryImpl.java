/*
 * Converts Query objects to and from parameter maps, URL query strings and URLs, and copies them.
 * Reading goes from fromUrl, which splits and decodes a URL, through fromParameters, which uses
 * the first, all, number and list helpers. Writing goes from toParameters, which uses put, to
 * getQueryString, which flattens the map into pairs encoded by pair, and then to getQueryURL.
 * setParameter edits an existing query string without building a Query. The only state is the
 * final encoder, and new queries come from createQuery, which subclasses can override.
 */
package renretia.util;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Query.QueryParameter;
import renretia.model.Sort;
import renretia.search.QueryFactory;
import renretia.util.query.ParameterUtils;

/**
 * The query factory. Parameters are named by {@link QueryParameter}: a filter is written as
 * {@link Filter#toString()} and read with {@link Filter#parse}, a sort likewise with {@link Sort},
 * fields and facets as comma lists, custom parameters as "key=value". Defaults (page 1, the default
 * results per page, no maximum, an empty text) are left out.
 * <p>
 * Query strings are written for HTML attributes: values URL-encoded, pairs joined by "&amp;amp;",
 * no leading "?". Reading accepts "&amp;" and "&amp;amp;".
 */
public class QueryFactoryImpl implements QueryFactory {

    private static final Logger logger = LoggerFactory.getLogger(QueryFactoryImpl.class);

    public static final String PAIR_SEPARATOR = "&amp;";
    public static final String LIST_SEPARATOR = ",";

    /**
     * Used only for URL coding: it encodes names and values in pair, and decodes them in fromUrl
     * and in setParameter's name match.
     */
    protected final Encoder encoder;

    public QueryFactoryImpl() {
        this(new ESAPIEncoder());
    }

    /**
     * Guice injects the encoder; code that calls the no-argument constructor gets ESAPIEncoder.
     */
    @Inject
    public QueryFactoryImpl(Encoder encoder) {
        this.encoder = encoder;
    }

    /**
     * clone and fromParameters(map, grouping) build their queries here, and fromUrl goes through
     * the latter, so overriding this changes the class of the queries they return.
     */
    public Query createQuery() {
        return new Query();
    }

    @Override
    public Query clone(Query query) {
        if (query == null) {
            return null;
        }
        Query copy = createQuery();
        copy.setTarget(query.getTarget());
        // Only the actual value goes through setValue; the display is copied only when the
        // original has one set.
        copy.setValue(query.getValue().getActual());
        if (query.getValue().hasDisplay()) {
            copy.getValue().setDisplay(query.getValue().getDisplay());
        }
        copy.setModifiedQuery(query.getModifiedQuery());
        copy.setType(query.getType());
        copy.setView(query.getView());
        copy.setPage(query.getPage());
        copy.setResultsPerPage(query.getResultsPerPage());
        copy.setMaxResults(query.getMaxResults());
        // New lists, so adding to or removing from the copy's fields, facets or filters leaves the
        // original's lists as they are.
        copy.setFields(new ArrayList<>(query.getFields()));
        copy.setFacets(new ArrayList<>(query.getFacets()));
        List<Filter> filters = new ArrayList<>();
        for (Filter filter : query.getFilters()) {
            filters.add(filter.copy());
        }
        copy.setFilters(filters);
        // Each sort is rebuilt from its field and order, so the copy gets new Sort objects.
        for (Sort sort : query.getSorts()) {
            copy.getSorts().add(new Sort(sort.getField(), sort.getOrder()));
        }
        copy.getCustomParameters().putAll(query.getCustomParameters());
        // A new LinkedHashSet, so the copy's transient names keep their order but can change
        // independently.
        copy.setTransientParameters(new LinkedHashSet<>(query.getTransientParameters()));
        copy.setUser(query.getUser());
        copy.setGrouping(query.isGrouping());
        copy.setFacetsEnabled(query.isFacetsEnabled());
        copy.setDefaultQuery(query.isDefaultQuery());
        copy.setAutoCorrected(query.isAutoCorrected());
        return copy;
    }

    /**
     * Only the paging is reset, to the first page.
     */
    @Override
    public Query cloneAndReset(Query query) {
        // A null query gives null; ParallelFilterUtils.process calls this before it drops a
        // field's filters.
        Query copy = clone(query);
        if (copy != null) {
            copy.setPage(1);
        }
        return copy;
    }

    @Override
    public Query fromParameters(Map<String, String[]> parameters) {
        return fromParameters(parameters, false);
    }

    @Override
    public Query fromParameters(Map<String, String[]> parameters, boolean grouping) {
        return fromParameters(createQuery(), parameters, grouping);
    }

    /**
     * Fills the given query from the parameters and returns it. Unknown parameters, and numbers
     * or filters that do not parse, are skipped.
     */
    protected Query fromParameters(Query query, Map<String, String[]> parameters, boolean grouping) {
        // Grouping is set before the null check, so a null map still gives a query with the
        // requested grouping.
        query.setGrouping(grouping);
        if (parameters == null) {
            return query;
        }
        // Only the query text keeps createQuery's default when it is absent; modified query, type
        // and view are set even to null, and fields and facets to empty lists.
        String value = first(parameters, QueryParameter.QUERY);
        if (value != null) {
            query.setValue(value);
        }
        query.setModifiedQuery(first(parameters, QueryParameter.MODIFIED_QUERY));
        query.setType(first(parameters, QueryParameter.TYPE));
        query.setView(first(parameters, QueryParameter.VIEW));
        // Numbers are applied only when they parse, with no range check here: "0" or "-3" reaches
        // setPage as is.
        Long number = number(parameters, QueryParameter.RESULTS_PER_PAGE);
        if (number != null) {
            query.setResultsPerPage(number);
        }
        number = number(parameters, QueryParameter.MAX_RESULTS);
        if (number != null) {
            query.setMaxResults(number);
        }
        number = number(parameters, QueryParameter.PAGE);
        if (number != null) {
            query.setPage(number);
        }
        // Only the first value of the fields parameter is read; "title, ,body" gives [title,
        // body].
        query.setFields(list(first(parameters, QueryParameter.FIELDS)));
        query.setFacets(list(first(parameters, QueryParameter.FACETS)));
        // Every value of the sorts parameter is parsed, in order; a value Sort.parse rejects is
        // dropped without a log entry, unlike filters.
        for (String s : all(parameters, QueryParameter.SORTS)) {
            Sort sort = Sort.parse(s);
            if (sort != null) {
                query.addSort(sort);
            }
        }
        for (String s : all(parameters, QueryParameter.FILTER)) {
            Filter filter = Filter.parse(s);
            if (filter != null) {
                query.addFilter(filter);
            } else {
                logger.debug("Skipping filter [{}]", s);
            }
        }
        // Custom values are split by ParameterUtils; a repeated key keeps its last value because
        // of map put.
        for (String s : all(parameters, QueryParameter.CUSTOM)) {
            KeyValuePair<String, String> pair = ParameterUtils.parseKeyValue(s);
            if (pair != null) {
                query.getCustomParameters().put(pair.getKey(), pair.getValue());
            }
        }
        return query;
    }

    /**
     * Transient parameter names are included: this is the whole state but for grouping, user,
     * target and the platform's flags. Hidden filters come back visible when read.
     */
    @Override
    public Map<String, String[]> toParameters(Query query, boolean includeHiddenFilters) {
        // Insertion order fixes the order of the query string: text, modified query, type, view,
        // results per page, max results, fields, facets, sorts, filters, custom, and page last.
        Map<String, String[]> parameters = new LinkedHashMap<>();
        if (query.hasValue()) {
            put(parameters, QueryParameter.QUERY, query.getValue().getActualAsString());
        }
        put(parameters, QueryParameter.MODIFIED_QUERY, query.getModifiedQuery());
        put(parameters, QueryParameter.TYPE, query.getType());
        put(parameters, QueryParameter.VIEW, query.getView());
        // Defaults are left out, so a query at page 1 with default paging writes no paging
        // parameters at all.
        if (query.getResultsPerPage() != Query.DEFAULT_RESULTS_PER_PAGE) {
            put(parameters, QueryParameter.RESULTS_PER_PAGE, Long.toString(query.getResultsPerPage()));
        }
        if (query.getMaxResults() > 0) {
            put(parameters, QueryParameter.MAX_RESULTS, Long.toString(query.getMaxResults()));
        }
        if (!query.getFields().isEmpty()) {
            put(parameters, QueryParameter.FIELDS, String.join(LIST_SEPARATOR, query.getFields()));
        }
        if (!query.getFacets().isEmpty()) {
            put(parameters, QueryParameter.FACETS, String.join(LIST_SEPARATOR, query.getFacets()));
        }
        List<String> values = new ArrayList<>();
        for (Sort sort : query.getSorts()) {
            values.add(sort.toString());
        }
        // toArray takes a snapshot before the shared list is cleared for the next group; an empty
        // array is skipped by put, so a query with no sorts writes no sorts parameter.
        put(parameters, QueryParameter.SORTS, values.toArray(new String[0]));
        values.clear();
        for (Filter filter : query.getFilters(includeHiddenFilters)) {
            values.add(filter.toString());
        }
        put(parameters, QueryParameter.FILTER, values.toArray(new String[0]));
        values.clear();
        for (Map.Entry<String, String> custom : query.getCustomParameters().entrySet()) {
            // Written as key, separator and value, the form ParameterUtils.parseKeyValue reads
            // back in fromParameters.
            values.add(custom.getKey() + ParameterUtils.KEY_VALUE_SEPARATOR + custom.getValue());
        }
        put(parameters, QueryParameter.CUSTOM, values.toArray(new String[0]));
        if (query.getPage() > 1) {
            put(parameters, QueryParameter.PAGE, Long.toString(query.getPage()));
        }
        return parameters;
    }

    @Override
    public String getQueryString(Query query) {
        return getQueryString(query, false);
    }

    /**
     * The URL query string of the visible state: hidden filters are always left out, the query's
     * transient parameters unless includeTransient.
     */
    public String getQueryString(Query query, boolean includeTransient) {
        Map<String, String[]> parameters = toParameters(query, false);
        if (!includeTransient) {
            // Removing from the key set removes the map entries; a transient name has an effect
            // only if it equals a parameter name as toParameters writes it.
            parameters.keySet().removeAll(query.getTransientParameters());
        }
        List<String> pairs = new ArrayList<>();
        // Each value is its own pair, so two filters give two pairs with the same name. For
        // example, text "a b" and page 2 give "name=a+b&amp;amp;name=2", with each name being that
        // parameter's.
        for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
            for (String value : parameter.getValue()) {
                pairs.add(pair(parameter.getKey(), value));
            }
        }
        return String.join(PAIR_SEPARATOR, pairs);
    }

    /**
     * The target, then "?" and the query string when there is one, e.g. "search?q=x".
     */
    @Override
    public String getQueryURL(Query query) {
        String queryString = getQueryString(query, false);
        return queryString.isEmpty() ? query.getTarget() : query.getTarget() + "?" + queryString;
    }

    /**
     * A query from a URL: the path becomes the target, the query string the parameters. Scheme,
     * host and fragment are dropped. The result's class follows {@link #createQuery()}.
     */
    public Query fromUrl(String url) {
        // A null URL is read as empty, giving a query with an empty target and only the
        // parameters' defaults.
        String path = url != null ? url : "";
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        String queryString = "";
        int question = path.indexOf('?');
        if (question >= 0) {
            queryString = path.substring(question + 1);
            path = path.substring(0, question);
        }
        path = path.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");

        // Names and values are decoded before grouping, so "a%20b" and "a+b" both become "a b",
        // and repeated names collect their values in first-seen order.
        Map<String, List<String>> values = new LinkedHashMap<>();
        for (String[] pair : pairs(queryString)) {
            values.computeIfAbsent(encoder.decodeFromURL(pair[0]), k -> new ArrayList<>())
                    .add(encoder.decodeFromURL(pair[1]));
        }
        Map<String, String[]> parameters = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            parameters.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        // Parameters never carry the target, so it is set after parsing and overrides whatever
        // fromParameters left.
        Query query = fromParameters(parameters);
        query.setTarget(path);
        return query;
    }

    /**
     * Replaces the first pair of the name with name=value and drops its other pairs, or appends
     * the pair. A leading "?" and the pair separator in use ("&amp;amp;" or "&amp;") are kept,
     * e.g. ("?q=x&amp;amp;page=2", "page", "3") gives "?q=x&amp;amp;page=3".
     */
    public String setParameter(String queryString, String name, String value) {
        String qs = queryString != null ? queryString : "";
        String prefix = qs.startsWith("?") ? "?" : "";
        qs = qs.substring(prefix.length());
        // Plain "&" is used only when the string has "&" but no "&amp;amp;". For example,
        // "a=1&b=2" keeps "&", while an empty string or "a=1" gets "&amp;amp;".
        String separator = qs.contains(PAIR_SEPARATOR) || !qs.contains("&") ? PAIR_SEPARATOR : "&";

        List<String> pairs = new ArrayList<>();
        boolean set = false;
        for (String[] pair : pairs(qs)) {
            // Names are compared after decoding, so "pa%67e" matches "page". Other pairs are
            // rebuilt from their raw parts and keep their encoding, but a pair without "=" comes
            // back as "x=".
            if (name.equals(encoder.decodeFromURL(pair[0]))) {
                if (!set) {
                    pairs.add(pair(name, value));
                    set = true;
                }
            } else {
                pairs.add(pair[0] + "=" + pair[1]);
            }
        }
        // When the name is absent, the new pair goes at the end.
        if (!set) {
            pairs.add(pair(name, value));
        }
        return prefix + String.join(separator, pairs);
    }

    private String pair(String name, String value) {
        return encoder.encodeForURL(name) + "=" + encoder.encodeForURL(value);
    }

    /**
     * The undecoded name and value of each pair of a query string; a pair without "=" has an empty
     * value.
     */
    private static List<String[]> pairs(String queryString) {
        List<String[]> pairs = new ArrayList<>();
        // "&amp;amp;" is turned into "&" first, so both separators split the same way. Empty
        // pieces from "&&" or a trailing "&" are skipped, and only the first "=" splits, so
        // "a=b=c" gives name "a" and value "b=c".
        for (String pair : queryString.replace(PAIR_SEPARATOR, "&").split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                pairs.add(eq >= 0 ? new String[]{pair.substring(0, eq), pair.substring(eq + 1)} : new String[]{pair, ""});
            }
        }
        return pairs;
    }

    private static void put(Map<String, String[]> parameters, QueryParameter name, String... values) {
        // Nothing is stored when there are no values or the first is null; this is how null fields
        // and empty sort, filter or custom lists stay out of the map.
        if (values.length > 0 && values[0] != null) {
            parameters.put(name.toString(), values);
        }
    }

    /**
     * Gives null both for a missing parameter and for an empty array; for the single-valued
     * parameters, any values after the first are ignored.
     */
    private static String first(Map<String, String[]> parameters, QueryParameter name) {
        String[] values = parameters.get(name.toString());
        return values != null && values.length > 0 ? values[0] : null;
    }

    /**
     * Null and empty values are dropped, so "filter=" in a query string adds no filter.
     */
    private static List<String> all(Map<String, String[]> parameters, QueryParameter name) {
        String[] values = parameters.get(name.toString());
        List<String> all = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (value != null && !value.isEmpty()) {
                    all.add(value);
                }
            }
        }
        return all;
    }

    /**
     * The value is trimmed and a blank one is treated as absent: " 20 " gives 20, while "2.5" or
     * "abc" is logged at debug and gives null.
     */
    private static Long number(Map<String, String[]> parameters, QueryParameter name) {
        String value = first(parameters, name);
        if (value != null && !value.trim().isEmpty()) {
            try {
                return Long.valueOf(value.trim());
            } catch (NumberFormatException e) {
                logger.debug("Skipping parameter {}=[{}]: not a number", name, value);
            }
        }
        return null;
    }

    /**
     * Always gives a new mutable list, empty for null, so callers can add to the fields or facets
     * they set.
     */
    private static List<String> list(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(LIST_SEPARATOR)) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
