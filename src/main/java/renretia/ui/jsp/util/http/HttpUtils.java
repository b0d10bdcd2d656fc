package renretia.ui.jsp.util.http;

import java.util.Calendar;

import org.apache.http.impl.cookie.BasicClientCookie2;

/**
 * A class with various helper methods to assist HTTP connections
 *
 */
public class HttpUtils {

    /**
     * Create a cookie with the specified structure
     *
     * @param name the name for the cookie
     * @param value the value for the cookie
     * @param host the host to specify for the cookie
     * @return the created cookie
     */
    public static BasicClientCookie2 createCookie(String name, String value, String host) {

        // The cookie covers every path on the host and expires one day after it is created, by the
        // local clock.
        BasicClientCookie2 cookie = new BasicClientCookie2(name, value);

        cookie.setPath("/");

        cookie.setDomain(host);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        cookie.setExpiryDate(calendar.getTime());

        return cookie;
    }

}
