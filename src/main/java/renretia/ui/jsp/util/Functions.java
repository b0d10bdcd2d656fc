/*
 * Static helpers exposed to the JSP expression language for building and changing search queries,
 * reading responses and facets, formatting values and dates, and encoding strings. Most query
 * edits go through one shared QueryFactory, either by cloning the query before changing it or by
 * turning it into a parameter map, editing the map and building a new Query from it.
 * setResultsPerPage is the exception and changes the query it is given. The only shared state is
 * the logger and the factory, both created once when the class loads.
 */
package renretia.ui.jsp.util;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.RenreTiaApplication;
import renretia.model.Facet;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Value;
import renretia.model.messages.Message;
import renretia.model.values.Range;
import renretia.platform.Platform;
import renretia.search.QueryFactory;
import renretia.ui.jsp.service.ProxyServlet;
import renretia.ui.jsp.servlet.RenreTiaServlet;
import renretia.ui.jsp.util.style.Style;
import renretia.util.DateUtils;
import renretia.util.ESAPIEncoder;
import renretia.util.FormatterImpl;
import renretia.util.ObjectMapperFactory;
import renretia.util.QueryFactoryImpl;
import renretia.util.alias.AliasParameterMapper;
import renretia.util.html.Formatter;
import renretia.util.html.HTMLCleaner;

/**
 * Functions available in the expression language in Java Server Pages (JSP).
 */
public class Functions {

    private static final Logger logger = LoggerFactory.getLogger(Functions.class);

    /**
     * Shared by most query helpers; getUrlForQuery and getQueryString instead build a fresh
     * QueryFactoryImpl with its own encoder on every call.
     */
    private static final QueryFactory queryFactory = new QueryFactoryImpl(new ESAPIEncoder());

    /**
     * Passes false for includeHiddenFilters, so this form matches calling the two-argument form
     * with false.
     */
    public static Map<String, String[]> getQueryParameters(Query query) {
        return getQueryParameters(query, false);
    }

    public static Map<String, String[]> getQueryParameters(Query query, boolean includeHiddenFilters) {
        return queryFactory.toParameters(query, includeHiddenFilters);
    }

    /**
     * The filter is added to a clone, so the caller's query keeps its own filter list; a null
     * query comes back as null and the filter is ignored.
     */
    public static Query addFilterToQuery(Query query, Filter filter) {
        if (query != null) {
            Query q = queryFactory.clone(query);
            q.addFilter(filter);
            return q;
        } else {
            return query;
        }
    }

    public static Query cloneQuery(Query query) {
        return queryFactory.clone(query);
    }

    /**
     * Unlike the other query helpers, this changes and returns the same instance, so every page
     * reference to it sees the new page size.
     */
    public static Query setResultsPerPage(Query query, long resultsPerPage) {
        query.setResultsPerPage(resultsPerPage);
        return query;
    }

    /**
     * Any existing values of param are replaced by the single value. The map is built with
     * includeHiddenFilters false, unlike removeQueryParameter.
     */
    public static Query setQueryParameter(Query query, String param, String value) {

        final Map<String, String[]> params = queryFactory.toParameters(query, false);
        params.put(param, new String[]{value});

        return queryFactory.fromParameters(params);
    }

    /**
     * Appends to the existing values. For example, a param holding ["a"] plus "b" becomes
     * ["a","b"]; an absent param starts from an empty array and becomes ["b"].
     */
    public static Query addQueryParameter(Query query, String param, String value) {

        final Map<String, String[]> params = queryFactory.toParameters(query, false);

        String[] currentParameterValues = params.get(param);

        if (currentParameterValues == null) {
            currentParameterValues = new String[]{};
        }

        final String[] newParameterValues = Arrays.copyOf(currentParameterValues, currentParameterValues.length + 1);
        newParameterValues[currentParameterValues.length] = value;

        params.put(param, newParameterValues);

        return queryFactory.fromParameters(params);
    }

    public static Query removeQueryParameter(Query query, String param) {

        // Hidden filters are included here so that they are still in the rebuilt query; their
        // hidden flag is restored in the loop below.
        final Map<String, String[]> params = queryFactory.toParameters(query, true);

        // Remove the specified parameter
        params.remove(param);

        // The grouping flag is passed on so the rebuilt query keeps the original's grouping
        // setting.
        final Query newQuery = queryFactory.fromParameters(params, query.isGrouping());

        // Restore the previous hidden status for the filters
        for (Filter filter : query.getFilters(true)) {

            if (filter.isHidden()) {

                // A copy is made so that clearing hidden does not change the original query's
                // filter. Each rebuilt filter equal to that visible copy is then marked hidden
                // again.
                final Filter visibleFilter = filter.copy();
                visibleFilter.setHidden(false);

                for (Filter newFilter : newQuery.getFilters(true)) {
                    if (newFilter.equals(visibleFilter)) {
                        newFilter.setHidden(true);
                    }
                }
            }
        }

        return newQuery;
    }

    public static boolean queryHasFiltersForField(Query query, String field) {
        return query.hasFiltersForField(field);
    }

    /**
     * A null query gives an empty array. Each filter's field must be non-null, because equals is
     * called on it.
     */
    public static Filter[] getFiltersFromQueryByField(Query query, String field) {

        List<Filter> filters = new ArrayList<>();

        if (query != null) {
            query.getFilters().forEach(filter -> {
                if (filter.getField().equals(field)) {
                    filters.add(filter);
                }
            });
        }

        return filters.toArray(new Filter[filters.size()]);
    }

    public static String toJSON(Object o) {

        // Null, or an object whose toString is empty, gives "". A serialisation failure is logged
        // and also gives "", so the page renders without the JSON.
        if (o != null && !o.toString().isEmpty()) {

            try {
                return ObjectMapperFactory.get().writeValueAsString(o);
            } catch (JsonProcessingException ex) {
                logger.error("Unable to construct JSON.", ex);
                return "";
            }

        } else {
            return "";
        }
    }

    public static Query removeFiltersFromQueryByField(Query query, String field) {
        return removeFiltersFromQueryByField(query, new String[]{field});
    }

    /**
     * Works on a clone. "*" clears every filter, and any other entry removes only that field's
     * filters. A null query is returned unchanged; fields and its entries must not be null.
     */
    public static Query removeFiltersFromQueryByField(Query query, String[] fields) {
        if (query != null) {
            Query q = queryFactory.clone(query);
            for (String field : fields) {
                if (field.equals("*")) {
                    q.getFilters().clear();
                } else {
                    q.removeFiltersForField(field);
                }
            }
            return q;
        } else {
            return query;
        }
    }

    public static boolean responseHasMessageForType(Response response, String type) {
        if (response != null) {
            return response.hasMessages(type);
        }
        return false;
    }

    @Deprecated
    public static String getUrlForQuery(Query query) {
        return new QueryFactoryImpl(new ESAPIEncoder()).getQueryString(query);
    }

    public static String getQueryString(Query query, boolean includeTransient) {
        return new QueryFactoryImpl(new ESAPIEncoder()).getQueryString(query, includeTransient);
    }

    /**
     * type may list several comma-separated types, so "error,warning" is split into
     * ["error","warning"]. Returns null rather than an empty collection when response or type is
     * null.
     */
    public static Collection<Message> getMessagesByType(Response response, String type) {
        if (response != null && type != null) {
            return response.getMessages(type.split(","));
        }
        return null;
    }

    public static Filter[] getFiltersAsArray(Facet facet) {
        if (facet != null && facet.getFilters() != null) {
            return facet.getFilters().toArray(new Filter[facet.getFilters().size()]);
        }
        return new Filter[0];
    }

    /**
     * Worked example: "2nd Item (new)" gets a leading underscore, is lowercased, has its spaces
     * turned into hyphens and its quotes, ampersands, commas, semicolons, dots and parentheses
     * removed, giving "_2nd-item-new". Any remaining "--", "=" or ":" then becomes "-". A null or
     * empty name gives "".
     */
    public static String formatAsCssName(String name) {
        if (name != null && name.length() > 0) {
            if (Character.isDigit(name.charAt(0))) {
                name = "_" + name;
            }
            return name.toLowerCase()
                    .replaceAll(" ", "-")
                    .replaceAll("[\"'&,;.()]", "")
                    .replaceAll("--|=|:", "-");
        } else {
            return "";
        }
    }

    /**
     * A null or empty locale string falls back to the JVM default locale. Otherwise the string is
     * passed to new Locale as the language, so "fr" means French with no country.
     */
    public static String formatDate(Date date, String format, String localeAsString) {
        if (date != null && format != null) {
            Locale locale = Locale.getDefault();
            if (localeAsString != null && localeAsString.length() > 0) {
                locale = new Locale(localeAsString);
            }
            return new DateUtils().getLocalisedDateAsString(date, format, locale);
        } else {
            return "";
        }
    }

    public static Value formatValue(Value value, String format) {
        return formatValue(value, format, Locale.getDefault());
    }

    /**
     * A new formatter is built on each call, so nothing is shared between requests.
     */
    public static Value formatValue(Value value, String format, Locale locale) {
        Formatter formatter = new FormatterImpl(locale, new DateUtils());
        return formatter.format(value, format);
    }

    public static Value formatValue(Value value, String format, String beforeLabel, String onOrBeforeLabel, String afterLabel, String onOrAfterLabel) {
        return formatValue(value, format, Locale.getDefault(), beforeLabel, onOrBeforeLabel, afterLabel, onOrAfterLabel);
    }

    public static Value formatValue(Value value, String format, Locale locale, String beforeLabel, String onOrBeforeLabel, String afterLabel, String onOrAfterLabel) {
        Formatter formatter = new FormatterImpl(locale, new DateUtils());
        return formatter.format(value, format, beforeLabel, onOrBeforeLabel, afterLabel, onOrAfterLabel);
    }

    public static String getFromToSeparator() {
        return " - ";
    }

    public static String toFilterString(Object obj) {
        if (obj instanceof Date) {
            // A new SimpleDateFormat is built per call because instances are not thread-safe. It
            // has no time zone set, so the JVM default zone is used and the output carries no
            // offset.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date)obj);
        } else if (obj != null) {
            return obj.toString();
        }
        return "";
    }

    public static boolean mapContainsKey(Map map, Object key) {
        if (map != null) {
            return map.containsKey(key);
        }
        return false;
    }

    /**
     * Both separators are regular expressions, because String.split is used. With "," and "=",
     * "a=1,b" gives {a=1, b=b}. A piece that splits into three or more parts, such as "a=1=2", is
     * dropped. A duplicate key keeps its first position but takes the later value. values must not
     * be null.
     */
    public static Map<String,String> parseKeyValuePairs(String values, String pairSeparator, String keyValueSeparator) {
        Map<String,String> map = new LinkedHashMap<>();
        String[] mappingsArray = values.split(pairSeparator);
        for (String m : mappingsArray) {
            String[] mapping = m.split(keyValueSeparator);
            if (mapping.length == 2) {
                map.put(mapping[0], mapping[1]);
            } else if (mapping.length == 1) {
                map.put(mapping[0], mapping[0]);
            }
        }
        return map;
    }

    public static boolean hasDisplayValue(Value value) {
        if (value != null) {
            return value.hasDisplay();
        } else {
            return false;
        }
    }

    public static String replaceAll(String val, String regex, String replacement) {
        if (val != null) {
            return val.replaceAll(regex, replacement);
        }
        return null;
    }

    /**
     * Adds obj to the given list, changing it, or to a new list when the list is null. This lets a
     * page build up a list over repeated calls.
     */
    public static List toList(Object obj, List list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(obj);
        return list;
    }

    public static String getBaseURL(PageContext context) {

        StringBuilder buf = new StringBuilder();
        buf.append(context.getRequest().getScheme());

        buf.append("://");

        buf.append(context.getRequest().getServerName());

        if (context.getRequest().getServerPort() > 1
            && context.getRequest().getServerPort() != 80) {

            buf.append(":");
            buf.append(context.getRequest().getServerPort());
        }

        return buf.toString();
    }

    public static String mapToAliased(String value, Platform platform) {
        return aliasMapping(value, platform, AliasParameterMapper.Direction.TO_ALIASED);
    }

    public static String mapFromAliased(String value, Platform platform) {
        return aliasMapping(value, platform, AliasParameterMapper.Direction.FROM_ALIASED);
    }

    /**
     * A new mapper is built for each value, using the platform and the direction chosen by the two
     * public wrappers.
     */
    protected static String aliasMapping(String value, Platform platform, AliasParameterMapper.Direction direction) {
        AliasParameterMapper mapper = new AliasParameterMapper(platform, direction);
        return mapper.map(value);
    }

    public static String clean(String unsafeHTML) {
        return HTMLCleaner.clean(unsafeHTML);
    }

    public static Collection<String> getFields(Platform platform) {
        return platform.getFields();
    }

    public static String encodeForHTML(String s) {
        return new ESAPIEncoder().encodeForHTML(s);
    }

    public static String decodeFromHTML(String s) {
        return new ESAPIEncoder().decodeFromHTML(s);
    }

    public static String encodeForURL(String s) {
        return new ESAPIEncoder().encodeForURL(s);
    }

    public static String decodeFromURL(String s) {
        return new ESAPIEncoder().decodeFromURL(s);
    }

    /**
     * Returns "" when field or value is null. Otherwise, for example, "title" and 5 give
     * "title:5", with the value added as given.
     */
    public static String createFieldedExpression(String field, Object value) {
        StringBuilder buf = new StringBuilder();
        if (field != null && value != null) {
            buf.append(field);
            buf.append(":");
            buf.append(value);
        }
        return buf.toString();
    }

    public static boolean isCollection(Object obj) {
        return obj instanceof Collection;
    }

    public static boolean isMap(Object obj) {
        return obj instanceof Map;
    }

    public static String resolveHref(HttpServletRequest request, String target, Query query) {
        return new RequestURIResolver(request, target).resolveHref(query);
    }

    public static String styleDirectiveAsClass(String directive) {
        return Style.from(directive).getCls();
    }

    /**
     * A Range is returned as is. A Filter is unwrapped to its Value. If the Value's actual is a
     * Range, that Range is returned. Any other non-null actual x becomes a Range from x to x.
     * Other input, including null, gives null.
     */
    public static Range getRange(Object obj) {

        Value val = null;

        if (obj instanceof Filter) {
            val = ((Filter)obj).getValue();
        } else if (obj instanceof Value) {
            val = (Value)obj;
        } else if (obj instanceof Range) {
            return (Range)obj;
        }

        if (val != null && val.getActual() instanceof Range) {
            return (Range)val.getActual();
        }

        // Single from/to
        if (val != null && val.getActual() != null) {
            return new Range(val.getActual(), val.getActual());
        }

        return null;
    }

    public static boolean facetHasFilterForValue(Facet facet, Object value) {
        return facet.hasFilter(value);
    }

    public static long getFacetFilterCount(Facet facet, Object filterValue) {
        // The result of getFilter is used directly, so the facet must contain a filter for
        // filterValue.
        return facet.getFilter(filterValue).getCount();
    }

    /**
     * Returns the full server url from request (scheme, server name and local port).
     *
     * @param request the servlet request
     * @return fully qualified url to server
     */
    public static String getServerUrl(ServletRequest request) {
        // Unlike getBaseURL, the port is always included, and it is the local port the request
        // arrived on rather than getServerPort.
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getLocalPort();
    }

    /**
     * Builds a link to the proxy service for the given url.
     * @param url the url to proxy
     * @return the proxy service path with the encoded url as parameter
     */
    public static String proxyRedirect(String url, HttpServletRequest request) {
        // Joins the context path, RenreTiaServlet.PATH_PREFIX, ProxyServlet.PATH and a single
        // URL_PARAMETER. The target URL is URL-encoded, so its own "?" and "&" stay inside that
        // one parameter value.
        return new StringBuffer(request.getContextPath()).append(RenreTiaServlet.PATH_PREFIX)
                .append(ProxyServlet.PATH)
                .append("?")
                .append(ProxyServlet.URL_PARAMETER).append("=")
                .append(new ESAPIEncoder().encodeForURL(url)).toString();
    }

    public static String capitalise(String string) {
        // Underscores become spaces first, so "SOME_value" gives "Some Value", because
        // capitalizeFully also lowercases the rest of each word. null is returned as null.
        return string != null ? WordUtils.capitalizeFully(string.replaceAll("_", " ")) : string;
    }

    public static String applicationTimestamp() {
        // Gives the application's start time in epoch milliseconds as a string. It stays the same
        // for the life of the application, so cacheBust paths change only after a restart.
        return "" + RenreTiaApplication.getInstance().getStartTime().getTime();
    }

    public static String cacheBust(String resource) {
        // Only .css and .js resources get the timestamp prefix, matched case-insensitively. For
        // example, "/app.css" becomes "/renretia/api/static/<start millis>/app.css". The resource
        // must not be null and should start with "/".
        return StringUtils.endsWithAny(resource.toLowerCase(), new String[]{".css", ".js"})
                ? "/renretia/api/static/" + applicationTimestamp() + resource : resource;
    }
}
