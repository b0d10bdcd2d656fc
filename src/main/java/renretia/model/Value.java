package renretia.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A typed value (the actual, e.g. a String, Long, Date, Range or Path) with an optional
 * human-readable display label.
 *
 * @param <T> the type of the actual value
 */
public class Value<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The format of Date actuals in their string form, the same as in filter strings.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private T actual;
    private String display;

    public Value(T actual) {
        this.actual = actual;
    }

    public Value(T actual, String display) {
        this.actual = actual;
        this.display = display;
    }

    public T getActual() {
        return actual;
    }

    /**
     * The string form of the actual: "" for null, {@link #DATE_FORMAT} for dates.
     */
    public String getActualAsString() {
        return toString(actual);
    }

    /**
     * The explicit display if one was set, else the actual's string form. Never null.
     */
    public String getDisplay() {
        return display != null ? display : getActualAsString();
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * True only when a display was set explicitly.
     */
    public boolean hasDisplay() {
        return display != null;
    }

    static String toString(Object o) {
        if (o == null) {
            return "";
        } else if (o instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) o);
        }
        return o.toString();
    }

    /**
     * Values are equal when the string forms of their actuals are, whatever the display, so that a
     * Long facet value equals the String parsed from a URL.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Value && getActualAsString().equals(((Value<?>) o).getActualAsString());
    }

    @Override
    public int hashCode() {
        return getActualAsString().hashCode();
    }

    @Override
    public String toString() {
        return getDisplay();
    }
}
