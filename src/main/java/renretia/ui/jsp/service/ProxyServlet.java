/*
 * Fetches the URL in the "url" request parameter with an HTTP GET and streams the result back. It
 * does so only when the host matches a domain in the services/proxy "domains" setting; otherwise
 * it answers 404. Upstream headers and status are copied to the response, and a "contentType"
 * request parameter can override the content type. The outgoing request carries any fixed headers
 * from services/proxy/headers. When include-headers is true, it also carries the incoming headers,
 * filtered first by a blacklist and then by a whitelist.
 */
package renretia.ui.jsp.service;

import com.google.inject.Inject;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.Value;
import renretia.ui.jsp.servlet.ServletPath;
import renretia.ui.jsp.servlet.RenreTiaServlet;

@ServletPath(path = ProxyServlet.PATH)
public class ProxyServlet extends RenreTiaServlet {

    public static final String PATH = "/proxy";
    public static final String URL_PARAMETER = "url";
    public static final String DOMAINS_PARAMETER = "domains";
    public static final String INCLUDE_HEADERS_PARAMETER = "include-headers";
    public static final String INCLUDE_HEADERS_WHITELIST_PARAMETER = "include-headers-whitelist";
    public static final String INCLUDE_HEADERS_BLACKLIST_PARAMETER = "include-headers-blacklist";

    private static final Logger logger = LoggerFactory.getLogger(ProxyServlet.class);

    @Inject private Fig fig;

    /**
     * Static, so all instances share it. It is filled by the first request that finds a non-empty
     * domains setting and is not reloaded after that, so later configuration changes are not
     * picked up.
     */
    private static Set<String> domains;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        Config proxyConfig = fig.get("services", "proxy");
        Config headerConfig = fig.get("services", "proxy", "headers");

        // A missing url parameter makes the URL constructor throw MalformedURLException, which
        // propagates as an IOException.
        URL url = new URL(request.getParameter(URL_PARAMETER));

        if (domains == null && proxyConfig != null && proxyConfig.has(DOMAINS_PARAMETER) && !proxyConfig.value(DOMAINS_PARAMETER).as_string().isEmpty()) {
            // The whole setting is trimmed and lowercased before it is split on commas and their
            // surrounding spaces. For example, " A.org , .B.net" becomes {"a.org", ".b.net"}.
            domains = new HashSet<>(Arrays.asList(proxyConfig.value(DOMAINS_PARAMETER).as_string().trim().toLowerCase().split("\\s*,\\s*")));
        }

        // With no domains configured, no domain is allowed.
        if (domains == null || domains.isEmpty() || !isAllowed(url.getHost())) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "This proxy does not allow retrieving content from this domain.");
        } else {

            logger.debug("Requesting {} by proxy", url);

            HttpUriRequest requestForResource = new HttpGet(url.toExternalForm());
            addRequestHeaders(request, requestForResource, proxyConfig, headerConfig);

            String contentTypeOverride = request.getParameter("contentType");

            CloseableHttpClient client = HttpClientBuilder.create().build();
            HttpResponse responseForResource = client.execute(requestForResource);

            for (Header header : responseForResource.getAllHeaders()) {
                // Without an override, the upstream Content-Type is applied through
                // setContentType. With an override, it passes through the header branch and is
                // replaced later on.
                if (header.getName().equals(HttpHeaders.CONTENT_TYPE) && contentTypeOverride == null) {
                    response.setContentType(header.getValue());
                } else {
                    // If an upstream header name repeats, setHeader replaces the earlier value, so
                    // only the last value is kept.
                    if (response.containsHeader(header.getName())) {
                        response.setHeader(header.getName(), header.getValue());
                    } else {
                        response.addHeader(header.getName(), header.getValue());
                    }
                }
            }

            // Copies the upstream status, or uses 502 when the response has no status line.
            response.setStatus(responseForResource.getStatusLine() != null ? responseForResource.getStatusLine().getStatusCode() : HttpServletResponse.SC_BAD_GATEWAY);
            if (contentTypeOverride != null) {
                logger.debug("Overriding proxied content type with supplied contentType parameter value: {}", contentTypeOverride);
                // This runs after the header loop, so the supplied value takes precedence over any
                // Content-Type copied from upstream.
                response.setContentType(contentTypeOverride);
            }

            // A response such as 204 No Content has no entity.
            if (responseForResource.getEntity() != null) {
                IOUtils.copy(responseForResource.getEntity().getContent(), response.getOutputStream());
            }

            // The body is flushed to the client before the HTTP client, and the connection it
            // holds, is closed.
            response.flushBuffer();
            client.close();

        }

    }

    /**
     * Add the incoming request headers, if configured, and any statically configured headers.
     */
    protected void addRequestHeaders(HttpServletRequest request, HttpUriRequest requestForResource, Config proxyConfig, Config headerConfig) {
        // Added incoming headers.
        if (proxyConfig != null && proxyConfig.has(INCLUDE_HEADERS_PARAMETER) && proxyConfig.value(INCLUDE_HEADERS_PARAMETER).as_boolean()) {
            // Collections.list returns a mutable ArrayList, which removeAll and retainAll below
            // need. Names are matched exactly and case-sensitively, as the container reports them.
            List<String> headers = Collections.list(request.getHeaderNames());
            // filter by blacklist
            if (proxyConfig.has(INCLUDE_HEADERS_BLACKLIST_PARAMETER)) {
                headers.removeAll(getValuesInList(proxyConfig, INCLUDE_HEADERS_BLACKLIST_PARAMETER));
            }
            // filter by whitelist
            if (proxyConfig.has(INCLUDE_HEADERS_WHITELIST_PARAMETER)) {
                // The whitelist applies only when it is non-empty, and it acts on what the
                // blacklist left. For example, with [Accept, Cookie, Host], blacklist "Cookie" and
                // whitelist "Accept, Host", the result is [Accept, Host].
                List<String> headersToInclude = getValuesInList(proxyConfig, INCLUDE_HEADERS_WHITELIST_PARAMETER);
                if (headersToInclude.size() > 0) {
                    headers.retainAll(headersToInclude);
                }
            }
            // add remaining headers
            headers.forEach(headerName -> {
                requestForResource.addHeader(headerName, request.getHeader(headerName));
                logger.trace("Adding incoming header to proxied request {}: {}", headerName, request.getHeader(headerName));
            });
        }

        // Added statically configured headers.
        if (headerConfig != null && headerConfig.map(false) != null && headerConfig.map(false).size() > 0) {
            for (Map.Entry<String, Value> header : headerConfig.map(false).entrySet()) {
                // Fixed headers are added in addition to any forwarded ones, so a name present in
                // both is sent twice.
                requestForResource.addHeader(header.getKey(), header.getValue().as_string());
                logger.trace("Adding fixed header to proxied request {}: {}", header.getKey(), header.getValue().as_string());
            }
        }
    }

    /**
     * Get a list of values from a given config entry
     *
     * @param config to get entry from
     * @param name of entry
     * @return a list of trimmed values
     *
     */
    private List<String> getValuesInList(Config config, String name) {
        if (config != null && config.has(name)) {
            String values = config.value(name).as_string();
            if (!values.isEmpty()) {
                // The list from Arrays.asList has a fixed size but allows replaceAll. For example,
                // "a, b ,c" becomes [a, b, c]. An empty or absent entry gives an empty list.
                List<String> listOfValues = Arrays.asList(values.split(","));
                listOfValues.replaceAll(String::trim);
                return listOfValues;
            }
        }
        return Collections.emptyList();
    }

    private boolean isAllowed(String host) {
        boolean allowed = false;
        // The host is lowercased so that it compares with the domains, which were lowercased when
        // loaded. The loop stops at the first match.
        String lowerHost = host.toLowerCase();
        for (Iterator<String> it = domains.iterator(); !allowed && it.hasNext();) {
            allowed = matchesDomain(lowerHost, it.next());
        }
        if (logger.isDebugEnabled() && !allowed) {
            logger.debug("host {} is not allowed", host);
        }
        return allowed;
    }

    /**
     * Both arguments are expected to be lowercase. Domain "b.net" matches "b.net" and "x.b.net"
     * but not "ab.net". Domain ".b.net" matches "x.b.net" but not "b.net" itself.
     */
    static boolean matchesDomain(String host, String domain) {
        if (host.equals(domain)) {
            return true;
        }
        return domain.startsWith(".") ? host.endsWith(domain) : host.endsWith("." + domain);
    }

}
