package renretia.ui.jsp.util.http;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.io.LabelledTreeParser;
import renretia.util.KeyValuePair;
import renretia.util.query.ParameterUtils;

/**
 * A helper class that allows easy access to RESTful web services
 *
 */
public class RestfulWebServiceClient {

    private static final Logger logger = LoggerFactory.getLogger(RestfulWebServiceClient.class);

    /**
     * Splits the string form of setHeaders into separate pairs.
     */
    public static final String DEFAULT_HEADER_SEPARATOR = "&";
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST  = "POST";

    protected String url;
    protected LabelledTreeParser parser;
    /**
     * Cookie pairs sent with every request. Null sends none.
     */
    protected NameValuePair[] cookies;
    protected String userName;
    protected String password;
    protected String proxy;
    protected List<NameValuePair> headers = new ArrayList<NameValuePair>();
    protected PreemptiveAuthInterceptor.AuthenticationScheme scheme = PreemptiveAuthInterceptor.AuthenticationScheme.BASIC;

    /**
     * Constructor
     *
     * @param url the URL for the web service
     * @param parser the parser to convert the content from the web service into an object
     */
    public RestfulWebServiceClient(String url, LabelledTreeParser parser) {
        this.url = url;
        this.parser = parser;
    }

    /**
     * Specifies the authentication scheme used to access a protected resource
     *
     * @param scheme the authentication scheme (e.g. BASIC)
     */
    public void setScheme(PreemptiveAuthInterceptor.AuthenticationScheme scheme) {
        this.scheme = scheme;
    }

    /**
     * Specifies a list of cookies to be set when accessing the service
     *
     * @param cookies an array of NameValuePair objects (name/value pairs for each cookie)
     */
    public void setCookies(NameValuePair[] cookies) {
        this.cookies = cookies;
    }

    /**
     * Specifies the user name to be used when connecting to a security-protected service
     *
     * @param userName the user name to connect to a security protected resource
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Specifies the password to be used when connecting to a security-protected service
     *
     * @param password the password to connect to a security protected resource
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Specifies the proxy to use to connect to the service
     *
     * @param proxy the URL for the proxy
     */
    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /**
     * Sets a list of headers to use when accessing the service
     *
     * @param headers a list of NameValuePair objects (header name/value pairs)
     */
    public void setHeaders(List headers) {
        // The list is stored as given. Later addHeader calls append to it.
        this.headers = headers;
    }

    /**
     * Sets a list of headers to use when accessing the service
     *
     * @param headers a string with header name/value pairs separated with a pre-defined scheme
     */
    public void setHeaders(String headers) {
        // Null or empty input leaves the headers unchanged, and pairs that parse to null are
        // skipped. Parsed pairs are added after the existing headers.
        if (headers != null && !headers.isEmpty()) {
            for (String s : headers.split(DEFAULT_HEADER_SEPARATOR)) {
                KeyValuePair header = ParameterUtils.parseKeyValue(s);
                if(header != null) {
                    addHeader(header.getKey().toString(), header.getValue().toString());
                }
            }
        }
    }

    /**
     * Add an HTTP header to the request
     *
     * @param name the name of the header
     * @param value the value to use
     */
    public void addHeader(String name, String value) {
        // Null or empty names are ignored. Duplicate names are kept, and all of them are sent.
        if (name != null && !name.isEmpty()) {
            headers.add(new NameValuePair(name, value));
        }
    }

    /**
     * Static helper method to wrap GET method calls
     *
     * @param url the URL to connect to
     * @param parser a parser to convert the content of the response to an object
     * @return a RestfulResponse object
     */
    public static RestfulResponse get(String url, LabelledTreeParser parser, NameValuePair... cookies) {
        // A one-off client with no credentials, headers or proxy.
        RestfulWebServiceClient client = new RestfulWebServiceClient(url, parser);
        client.setCookies(cookies);
        return client.get();
    }

    /**
     * Creates a GET request on the target service
     *
     * @return a RestfulResponse object with the response of the service
     */
    public RestfulResponse get() {
        return get(url);
    }

    /**
     * Creates a GET request on the target service
     *
     *
     * @param url the URL to connect to
     * @return a RestfulResponse object with the response of the service
     */
    public RestfulResponse get(String url) {
        // GET is built as an entity-enclosing request so that GET and POST share request(). Any
        // body is dropped for GET.
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest(HTTP_GET, url);
        return request(request);
    }

    /**
     * Creates a POST request on the target service
     *
     * @param stringEntity the data to be posted in the body of the message
     * @return a RestfulResponse object with the response of the service
     */
    public RestfulResponse post(String stringEntity)  {
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest(HTTP_POST, this.url);
        try {
            // If the body cannot be built, including a null string, nothing is sent and ERROR with
            // empty content is returned.
            request.setEntity(new StringEntity(stringEntity));
        } catch (Exception e) {
            e.printStackTrace();
            return new RestfulResponse(RestfulResponse.Status.ERROR, "");
        }
        return request(request);
    }

    /**
     * Generic request to the target service.
     *
     * @param request the generic HTTP request object
     * @return a RestfulResponse object with the response of the service
     */
    public RestfulResponse request(BasicHttpEntityEnclosingRequest request) {
        // Every call builds a new client and cookie store, so no cookies or connections carry over
        // between calls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore store = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, store);
        String host = "";

        // An empty request URI falls back to the configured URL.
        String url = request.getRequestLine().getUri();
        if (Strings.isNullOrEmpty(url)) {
            url = this.url;
        }

        // A prefix test on "https" that ignores case. If the SSL setup fails, the plain client is
        // used.
        if (url != null && url.toLowerCase().startsWith(HttpClientSecuritySpecification.HTTPS_PROTOCOL)) {
            try {
                // Get the client with the SSL context built in
                httpClient = HttpClientSecuritySpecification.getInstance().apply(httpClient);
            } catch (Exception e) {
                logger.error("Exception when initialising SSL context - using the unsecured client", e);
            }
        }

        // The host becomes the cookie domain. A malformed URL leaves it empty, and the request
        // still goes ahead.
        try {
            URL urlObject = new URL(url);
            host = urlObject.getHost();
        } catch (MalformedURLException mfe) {
            logger.error("Malformed URL {}", url);
        }

        if (!Strings.isNullOrEmpty(proxy)) {
            logger.trace("Connecting to {} via proxy {}", url, proxy);
            proxy = proxy.toLowerCase();
            int i = proxy.indexOf("://");
            String proxySchema = "http";
            if (i > 0) {
                proxySchema = proxy.substring(0, i);
                proxy = proxy.substring(i + 3);
            }
            String[] parts = proxy.split(":");
            String proxyHost = parts[0];
            int proxyPort = (parts.length > 1) ? Integer.parseInt(parts[1]) : 80;
            httpClient.getParams()
                .setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort, proxySchema));
        }
        try {
            // Only GET and POST are sent. Any other method returns ERROR without connecting.
            String httpMethod = request.getRequestLine().getMethod();
            HttpUriRequest httpMethodRequest;

            if (httpMethod.equalsIgnoreCase(HTTP_GET)) {
                httpMethodRequest = new HttpGet(url);
            } else if (httpMethod.equalsIgnoreCase(HTTP_POST)) {
                httpMethodRequest = new HttpPost(url);
                ((HttpPost)httpMethodRequest).setEntity(request.getEntity());
            } else {
                return new RestfulResponse(RestfulResponse.Status.ERROR, "Unsupported HTTP method specified.");
            }

            // Add the credentials for basic authentication
            if (!Strings.isNullOrEmpty(userName) && !Strings.isNullOrEmpty(password)) {
                httpMethodRequest.addHeader(new BasicScheme()
                    .authenticate(new UsernamePasswordCredentials(userName, password),
                        httpMethodRequest, httpContext));
                logger.trace("Adding credentials for basic authentication for {}", url);
            }

            // Add the cookies
            if (cookies != null) {
                for (NameValuePair cookie : cookies) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Adding cookie {} = {} to HTTP request for {}", cookie.getName(), "****", url);
                    }
                    // Each cookie is scoped to the request's host and path "/".
                    store.addCookie(HttpUtils.createCookie(cookie.getName(), cookie.getValue(), host));
                }
            }

            // Add the headers
            if (headers != null) {
                for (NameValuePair header : headers) {
                    // Authorization values are masked in the log. Other values are logged as they
                    // are.
                    if (logger.isTraceEnabled()) {
                        logger.trace("Adding header {} = {} to HTTP request for {}", header.getName(),
                            "Authorization".equalsIgnoreCase(header.getName()) ? "****" : header.getValue(), url);
                    }
                    httpMethodRequest.addHeader(header.getName(), header.getValue());
                }
            }

            // Add an interceptor to print out the headers
            if (logger.isTraceEnabled()) {
                final String requestUrl = url;
                httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                    @Override
                    public void process(HttpRequest req, HttpContext context) throws HttpException, IOException {
                        logger.trace("Request headers for {}", requestUrl);
                        for (Header header : req.getAllHeaders()) {
                            logger.trace("\t{} = {}", header.getName(),
                                "Authorization".equalsIgnoreCase(header.getName()) ? "****" : header.getValue());
                        }
                    }
                });

            }

            HttpResponse httpResponse = httpClient.execute(httpMethodRequest, httpContext);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // The first digit gives the status family: 200 to 299 mean success. Any other status
            // that reaches this point yields ERROR.
            char statusCategory = String.valueOf(statusCode).charAt(0);

            HttpEntity entity = httpResponse.getEntity();

            if (logger.isTraceEnabled()) {
                logger.trace("Response headers from {}", url);
                for (Header header : httpResponse.getAllHeaders()) {
                    logger.trace("\t{} = {}", header.getName(), header.getValue());
                }
            }

            if (statusCategory == '2') {
                // Success code family

                Object response;

                // With a parser, the parsed object becomes the content. Otherwise the content is
                // the body text in the platform's default charset, each line ending in "\n". A 2xx
                // response with no entity ends in the ERROR branch below.
                if (parser != null) {
                    response = parser.parse(entity.getContent());
                } else {
                    StringBuffer buf = new StringBuffer(4096);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            buf.append(line).append("\n");
                        }
                    } finally {
                        reader.close();
                    }
                    response = buf.toString();
                }

                RestfulResponse restfulResponse = new RestfulResponse(RestfulResponse.Status.SUCCESS, response);

                // Any cookies to be passed back to the user
                if (store != null && store.getCookies() != null) {
                    for (Cookie cookie : store.getCookies()) {
                        if (logger.isTraceEnabled()) {
                            logger.trace("\tReceiving cookie {} = {} in HTTP response from {}", cookie.getName(), "****", url);
                        }
                        restfulResponse.addCookie(cookie.getName(), cookie.getValue());
                    }
                }

                return restfulResponse;

            } else {
                logger.error("Failed to authenticate - error code {}", httpResponse.getStatusLine());
                // For non-2xx responses the content is the StatusLine object, not a string.
                return new RestfulResponse(RestfulResponse.Status.ERROR, httpResponse.getStatusLine());
            }

        } catch (Exception e) {
            // Any exception during the exchange yields ERROR with empty content. The trace goes
            // only to standard error.
            e.printStackTrace();
            return new RestfulResponse(RestfulResponse.Status.ERROR, "");
        } finally {
            // Runs on every path, including early returns, and releases this call's client.
            httpClient.close();
        }
    }

}
