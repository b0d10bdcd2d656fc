package renretia.ui.jsp.util.http;

/**
 * A name and a value, e.g. a cookie or a header of a web service request.
 */
public class NameValuePair implements org.apache.http.NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override public String getName() {
        return name;
    }

    @Override public String getValue() {
        return value;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof NameValuePair)) return false;
        NameValuePair other = (NameValuePair) o;
        return java.util.Objects.equals(name, other.name) && java.util.Objects.equals(value, other.value);
    }

    @Override public int hashCode() {
        return java.util.Objects.hash(name, value);
    }

    @Override public String toString() {
        return name + "=" + value;
    }
}
