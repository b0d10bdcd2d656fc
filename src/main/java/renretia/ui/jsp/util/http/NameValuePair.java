package renretia.ui.jsp.util.http;

/**
 * A name and a value, e.g. a cookie or a header of a web service request.
 */
public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
