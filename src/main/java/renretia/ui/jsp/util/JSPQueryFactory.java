/*
 * Builds queries and URLs for a JSP request. Query URLs get the request's context path as a
 * prefix, and targets parsed back from URLs have it removed. Query strings gain a leading question
 * mark. New queries are JSPQuery instances bound to this factory.
 */
package renretia.ui.jsp.util;

import com.google.inject.Inject;
import com.google.inject.servlet.RequestScoped;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import renretia.model.Query;
import renretia.ui.jsp.model.JSPQuery;
import renretia.util.ESAPIEncoder;
import renretia.util.Encoder;
import renretia.util.QueryFactoryImpl;

/**
 * This implementation adds an HttpServletRequest parameter to provide the
 * context path when getting the query url.
 */
@RequestScoped
public class JSPQueryFactory extends QueryFactoryImpl {

    private final HttpServletRequest request;

    /**
     * Convenience constructor that uses an ESAPIEncoder, while the injected constructor accepts
     * any Encoder.
     */
    public JSPQueryFactory(final HttpServletRequest request) {
        this(request, new ESAPIEncoder());
    }

    @Inject
    public JSPQueryFactory(final HttpServletRequest request, final Encoder encoder) {
        super(encoder);
        this.request = request;
    }

    @Override
    public JSPQuery createQuery() {
        return new JSPQuery(this);
    }

    @Override
    public String getQueryString(final Query query) {
        // For example, a parent result of "q=x" becomes "?q=x".
        return "?" + super.getQueryString(query);
    }

    @Override
    public String getQueryURL(final Query query) {
        final StringBuilder buf = new StringBuilder();
        // The prefix is skipped only for a root context "/" paired with a target starting with
        // "/", so the root slash is not doubled.
        if (request != null && request.getContextPath() != null
                && (!request.getContextPath().equals("/") || !query.getTarget().startsWith("/"))) {
            buf.append(request.getContextPath());
            // A separator is added only when neither side supplies one, so "/app" and "search"
            // join as "/app/search", while "/app" and "/search" join unchanged.
            if (!request.getContextPath().endsWith("/") && !query.getTarget().startsWith("/")) {
                buf.append("/");
            }
        }
        buf.append(super.getQueryURL(query));
        return buf.toString();
    }

    @Override
    public JSPQuery fromParameters(final Map<String, String[]> params, final boolean grouping) {
        // A fresh JSPQuery is passed in, so the parent fills that instance instead of creating its
        // own.
        return (JSPQuery)super.fromParameters(createQuery(), params, grouping);
    }

    @Override
    public Query fromUrl(String url) {
        final Query query = super.fromUrl(url);
        // Strips a leading context path from the target, so "/app/search" becomes "/search" and
        // "/application" is kept. Unlike getQueryURL, this requires a non-null request.
        if ((query.getTarget() + "/").startsWith(request.getContextPath() + "/")) {
            query.setTarget(query.getTarget().substring(request.getContextPath().length(), query.getTarget().length()));
        }
        return query;
    }

}
