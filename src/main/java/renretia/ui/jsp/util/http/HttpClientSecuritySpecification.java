package renretia.ui.jsp.util.http;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;

/**
 * A class to generate an HTTP client to access security-protected resources.
 *
 */
public class HttpClientSecuritySpecification {

    public static final String HTTPS_PROTOCOL = "https";

    /**
     * A shared instance that is created lazily and holds no state. Each apply call builds its own
     * SSL context.
     */
    private static HttpClientSecuritySpecification instance;

    private HttpClientSecuritySpecification() throws NoSuchAlgorithmException, KeyManagementException {}

    public static HttpClientSecuritySpecification getInstance() throws NoSuchAlgorithmException, KeyManagementException {
        if (instance == null) {
            instance = new HttpClientSecuritySpecification();
        }
        return instance;
    }
    /**
     * Create a client with an SSL context and a browser-compatible cookie policy, based on the given client
     *
     * @param client the HTTP client to enhance
     * @return the enhanced HTTP client
     * @throws Exception if the SSL context cannot be set up
     */
    public DefaultHttpClient apply(DefaultHttpClient client) throws Exception {
        // Passing nulls to init makes the context use the platform's default key managers, trust
        // managers and random source.
        SSLContext ctx = SSLContext.getInstance("TLS");

        ctx.init(null, null, null);

        SSLSocketFactory ssf = new SSLSocketFactory(ctx);

        ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        // Parses and checks cookies like BrowserCompatSpec, so a cookie for another domain or path is refused.
        CookieSpecFactory csf = new CookieSpecFactory() {
            @Override
            public CookieSpec newInstance(HttpParams params) {
                return new BrowserCompatSpec() {
                    @Override
                    public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
                        super.validate(cookie, origin);
                    }
                };
            }
        };

        ClientConnectionManager ccm = client.getConnectionManager();
        SchemeRegistry sr = ccm.getSchemeRegistry();
        // This registers https on port 443 in the given client's connection manager. The new
        // client shares that manager, so both clients see the change.
        sr.register(new Scheme(HTTPS_PROTOCOL, ssf, 443));
        DefaultHttpClient enhanced = new DefaultHttpClient(ccm, client.getParams());

        // Replaces the spec named "default" and selects it as the cookie policy, so this client's
        // requests use this spec.
        enhanced.getCookieSpecs().register("default", csf);
        enhanced.getParams().setParameter(ClientPNames.COOKIE_POLICY, "default");

        return enhanced;
    }

}
