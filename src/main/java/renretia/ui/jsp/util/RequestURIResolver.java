/*
 * Builds link hrefs from either a Query or a target plus query string. When the resolver has a
 * fixed target, it takes precedence over the query's own target. Query strings are normalised to
 * start with "?". Absolute http/https targets are returned unchanged apart from the query, while
 * relative targets are prefixed with the request's context path. Each join goes through prepend,
 * which inserts a single "/" only when neither side already has one.
 */
package renretia.ui.jsp.util;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.util.QueryFactoryImpl;

/**
 * A utility class that can be used to resolve the href for a URI or a URI+Query
 *
 */
public class RequestURIResolver {

    private static final Logger logger = LoggerFactory.getLogger(RequestURIResolver.class);

    public static final String SEPARATOR = "/";
    private QueryFactory queryFactory;
    protected HttpServletRequest servletRequest;
    protected String target;

    public RequestURIResolver(HttpServletRequest servletRequest) {
        this(servletRequest, null);
    }

    public RequestURIResolver(HttpServletRequest servletRequest, String target) {
        this(new QueryFactoryImpl(), servletRequest, target);
    }

    protected RequestURIResolver(QueryFactory queryFactory,
                                 HttpServletRequest servletRequest, String target) {
        this.queryFactory = queryFactory;
        this.servletRequest = servletRequest;
        this.target = target;
    }

    public String resolveHref(Query query) {
        // A target fixed at construction overrides the query's target; the query string always
        // comes from the QueryFactory.
        return resolveHref(target == null ? query.getTarget() : target, queryFactory
            .getQueryString(query));
    }

    public String resolveHref(String target) {
        return resolveHref(target, null);
    }

    public String resolveHref(String target, String queryString) {

        // A null query string adds nothing; "q=x" becomes "?q=x", and "?q=x" is kept as it is.
        if (queryString == null) {
            queryString = "";
        } else if (!queryString.startsWith("?")) {
            queryString = "?" + queryString;
        }
        if (isAbsolute(target)) {
            return prepend(target, queryString);
        }

        // With context "/app", target "search" and "?q=x", prepend gives "search/?q=x", then
        // "/app/search/?q=x"; a null target yields "/app/?q=x".
        return prepend(servletRequest.getContextPath(), prepend(target, queryString));
    }

    /**
     * The scheme check ignores case, so "HTTPS:" counts; any other scheme, or none, is treated as
     * relative.
     */
    private boolean isAbsolute(String uri) {
        return uri != null && (uri.toLowerCase().startsWith("http:") || uri.toLowerCase().startsWith("https:"));
    }

    /**
     * An empty or null side returns the other side; "a/" + "b" gives "a/b", and "a" + "b" also
     * gives "a/b".
     */
    protected static final String prepend(String prefix, String base) {
        if (prefix == null || prefix.length() == 0) {
            return base;
        }
        if (base == null || base.length() == 0) {
            return prefix;
        }
        if (prefix.endsWith("/") || base.startsWith("/")) {
            return prefix + base;
        }
        return prefix + "/" + base;
    }
    
    public HttpServletRequest getServletRequest() {
        return servletRequest;
    }

    public static final String addTrailingSlash(String url) {
        if (url != null && !url.endsWith("/")) {
            return url+"/";
        }
        return url;
    }

}
