/*
 * Holds a call's outcome as a SUCCESS or ERROR status, an untyped content object, and a
 * name-to-value cookie map that starts empty.
 */
package renretia.ui.jsp.util.http;

import java.util.HashMap;
import java.util.Map;

public class RestfulResponse {

    public static enum Status {
        SUCCESS,
        ERROR
    }

    private Status status;
    private Object content;
    private Map<String,String> cookies;

    public RestfulResponse(Status status, Object content) {
        this.status = status;
        this.content = content;
        this.cookies = new HashMap<String,String>();
    }

    public Status getStatus() {
        return status;
    }

    public Object getContent() {
        return content;
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void addCookie(String name, String value) {
        cookies.put(name, value);
    }

    /**
     * Returns the live map, so changes by callers show here.
     */
    public Map<String,String> getCookies() {
        return cookies;
    }

}
