/*
 * Builds a tab bound to a path after the context path and an action. The constructor wraps the
 * path in separators, and isActive compares it with the request's original-path attribute. getURL
 * builds the link, appends the query string when a query is held, and returns null for an active
 * tab unless alwaysClickable is set.
 */
package renretia.ui.jsp.tag.html.tabs;

import javax.servlet.http.HttpServletRequest;

import renretia.model.Query;
import renretia.search.QueryFactory;

public class PathTab extends Tab {

    public static final String PATH_SEPARATOR = "/";

    private HttpServletRequest request;
    private QueryFactory queryFactory;
    private Query query;
    private String path;

    private String action;

    private boolean alwaysClickable = false;

    public PathTab(HttpServletRequest request, QueryFactory queryFactory, Query query, String label, String action, String path, boolean alwaysClickable, boolean alwaysEnabled) {
        super(label, alwaysEnabled);
        this.request = request;
        this.queryFactory = queryFactory;
        this.query = query;
        this.action = action;
        this.alwaysClickable = alwaysClickable;

        // "news" becomes "/news/", and an empty path becomes "/", the root tab. The path must be
        // non-null.
        if (path.length() > 0) {
            this.path = PATH_SEPARATOR + path + PATH_SEPARATOR;
        }
        else {
            this.path = PATH_SEPARATOR;
        }
    }

    @Override
    public String getURL() {
        if (isActive() && !alwaysClickable) {
            return null;
        }
        else if (query != null) {
            // With action "/search" and path "/news/", this gives the context path, then
            // "/search/news/", then the query string.
            return request.getContextPath() + action + path + queryFactory.getQueryString(query);
        }

        return request.getContextPath() + action + path;
    }

    @Override
    public boolean isActive() {
        // Without an original-path attribute, no tab is active.
        if (request.getAttribute("original-path") == null)
            return false;

        String originalPath = request.getAttribute("original-path").toString();

        // If the original path points to root
        if (((originalPath.equals(PATH_SEPARATOR) || originalPath.equals("")) || originalPath.equals(action) || originalPath.equals(action + PATH_SEPARATOR))
                && this.path.equals(PATH_SEPARATOR)) {
            return true;

        }
        // Otherwise, do some prefix matching
        else if (!this.path.equals(PATH_SEPARATOR) && (originalPath.startsWith(this.path) || originalPath.startsWith(action + this.path))) {
            return true;
        }

        return false;
    }
}
