/*
 * Turns a resource name into an href for CSS, JS or image assets, with the path chosen by
 * application mode. In development, CSS and JS are served under a timestamped resources path, and
 * other files go through a query-string proxy path that names a classpath resource. In production,
 * all resources go under the static wro path, with images in an assets subfolder. Each path is
 * passed through RequestURIResolver.resolveHref to produce the final link.
 */
package renretia.ui.jsp.wro4j;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import renretia.RenreTiaApplication;
import renretia.ui.jsp.util.Functions;
import renretia.ui.jsp.util.RequestURIResolver;

public class ResourceUtils {

    public static final String CSS = ".css";
    public static final String JS = ".js";

    public static final String WRO_STATIC_PATH = "wro/static/";
    public static final String IMAGE_RESOURCE_PATH = "assets/";
    public static final String RESOURCES_PATH = "/renretia/resources/";

    //proxy handler
    public static final String PATH_API = "wroAPI";
    public static final String PARAM_RESOURCE_ID = "id";
    public static final String PATH_RESOURCES = "wroResources";

    public static String resourcePath(String resource, HttpServletRequest request) {

        RequestURIResolver resolver = new RequestURIResolver(request);

        String productionPath, developmentPath = "";

        if(RenreTiaApplication.getMode() == RenreTiaApplication.Mode.DEVELOPMENT) {

            // The extension check is case-insensitive, so "App.CSS" counts as CSS.
            if (StringUtils.endsWithAny(resource.toLowerCase(), new CharSequence[] {CSS, JS})) {

                // For example, "app.css" becomes "/renretia/resources/" + timestamp + "/app.css".
                developmentPath = RESOURCES_PATH + Functions.applicationTimestamp() + "/" + resource;

            } else {

                // For example, "logo.png" becomes
                // "/renretia/resources/?wroAPI=wroResources&id=classpath:assets/logo.png".
                developmentPath = createProxyPath(RESOURCES_PATH, "classpath:" + IMAGE_RESOURCE_PATH + resource);

            }

            return resolver.resolveHref(developmentPath);

        } else {

            if (StringUtils.endsWithAny(resource.toLowerCase(), new CharSequence[] {CSS, JS})) {
                productionPath = WRO_STATIC_PATH + resource;
            } else {
                productionPath = WRO_STATIC_PATH + IMAGE_RESOURCE_PATH + resource;
            }
            // A leading slash is added only when the context path is empty; otherwise the path has
            // no leading slash.
            if (request.getContextPath().isEmpty()) {
                productionPath = "/" + productionPath;
            }

        }

        return resolver.resolveHref(productionPath);

    }

    /**
     * Appends "?wroAPI=wroResources&id=" and the resource id to requestUri; Validate throws if
     * either argument is null.
     */
    public static String createProxyPath(String requestUri, String resourceId) {
        Validate.notNull(requestUri);
        Validate.notNull(resourceId);

        return requestUri + getRequestHandlerPath(resourceId);
    }

    private static String getRequestHandlerPath() {
        return String.format("?%s=%s", PATH_API, PATH_RESOURCES);
    }

    /**
     * Builds on the no-argument overload, which supplies the leading "?" part of the query.
     */
    private static String getRequestHandlerPath(String resourceId) {
        return String.format("%s&%s=%s", getRequestHandlerPath(), PARAM_RESOURCE_ID, resourceId);
    }
}
