/*
 * Checks that a DefaultHttpClient, once HttpClientSecuritySpecification is applied to it, has a
 * cookie spec that refuses a cookie whose domain is not the request host's.
 */
package renretia.ui.jsp.util.http;

import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

/**
 * The client that the web-service tag uses for https URLs keeps the cookie checks of a browser.
 */
public class HttpClientSecuritySpecificationTest {

    @Test(expected = MalformedCookieException.class)
    public void refusesACookieForAnotherDomain() throws Exception {
        DefaultHttpClient client = HttpClientSecuritySpecification.getInstance().apply(new DefaultHttpClient());
        // The spec is taken from the client that apply returned, with that client's own
        // parameters.
        CookieSpec spec = client.getCookieSpecs().getCookieSpec("default", client.getParams());
        BasicClientCookie cookie = new BasicClientCookie("session", "1");
        cookie.setDomain("other.org");
        cookie.setPath("/");
        // The origin is docs.example.com on port 443, secure; other.org does not domain-match it,
        // so validate must throw.
        spec.validate(cookie, new CookieOrigin("docs.example.com", 443, "/", true));
    }
}
