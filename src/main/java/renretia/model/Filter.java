package renretia.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

import renretia.model.values.Path;
import renretia.model.values.Range;

/**
 * A restriction of a query to the results whose field has a value.
 *
 * @param <T> the type of the value's actual
 */
public class Filter<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * NONE: required. VALUE: one of the VALUE-optional filters on the same field must match (OR).
     * FIELD: optional across fields.
     */
    public enum Optional {
        NONE, FIELD, VALUE
    }

    private static final String RANGE_TAG = "{range}";
    private static final String PATH_TAG = "{path}";

    private String field;
    private Value<T> value;
    private boolean exclude;
    private boolean hidden;
    private Optional optional = Optional.NONE;
    private int group = -1;

    public Filter() {
    }

    public Filter(String field, Value<T> value) {
        this.field = field;
        this.value = value;
    }

    public Filter(String field, T actual, String display) {
        this(field, new Value<>(actual, display));
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Value<T> getValue() {
        return value;
    }

    public void setValue(Value<T> value) {
        this.value = value;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * Hidden filters are set by the page (tag attributes), not shown in breadcrumbs and not
     * written to links.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Optional getOptional() {
        return optional;
    }

    public void setOptional(Optional optional) {
        this.optional = optional != null ? optional : Optional.NONE;
    }

    /**
     * The refinement group, -1 for none.
     */
    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * An independent copy (the value too) with every flag, so the copy can be changed freely.
     */
    public Filter<T> copy() {
        Filter<T> copy = new Filter<>();
        copyTo(copy);
        return copy;
    }

    protected void copyTo(Filter<T> copy) {
        copy.field = field;
        if (value != null) {
            copy.value = new Value<>(value.getActual(), value.hasDisplay() ? value.getDisplay() : null);
        }
        copy.exclude = exclude;
        copy.hidden = hidden;
        copy.optional = optional;
        copy.group = group;
    }

    /**
     * True when one of the result's values for the field equals this filter's value (string
     * forms, ignoring case); inverted for an excluding filter. A result without the field has no
     * matching value.
     */
    public boolean matches(Result result) {
        boolean found = false;
        Field resultField = result != null ? result.getFields().get(field) : null;
        if (resultField != null) {
            String expected = value != null ? value.getActualAsString() : "";
            for (Value<?> v : resultField.getValues()) {
                if (v != null && v.getActualAsString().equalsIgnoreCase(expected)) {
                    found = true;
                    break;
                }
            }
        }
        return exclude != found;
    }

    /**
     * Field, value (actual), exclude and hidden count; optional, group and display do not. A
     * FacetFilter equals a plain Filter with the same state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Filter)) {
            return false;
        }
        Filter<?> other = (Filter<?>) o;
        return Objects.equals(field, other.field) && Objects.equals(value, other.value)
                && exclude == other.exclude && hidden == other.hidden;
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, value != null ? value.getActualAsString() : null);
    }

    /**
     * The filter string, submitted as the URL parameter "f" and read back by {@link #parse}:
     * <pre>
     * filter := ["-"] ["~" | "?"] ["(" group ")"] field ":" value ["|" display]
     * value  := text | "{range}" from " - " to | "{path}" segment ("/" segment)*
     * </pre>
     * "-" marks an excluding filter, "~" Optional.VALUE, "?" Optional.FIELD, and "(n)" group n
     * (written only when n &gt;= 0). Dates are written as yyyy-MM-dd'T'HH:mm:ss, an empty range
     * bound as "". The display is written only when it was set and differs from the value's string
     * form; it runs to the end of the string, unescaped. Elsewhere a backslash escapes the next
     * character: the writer escapes "\" and ":" in the field (and a first character that is one of
     * "-~?("), "\" and "|" in the value, a leading "{" of a text value and " - " in a range's from
     * bound (" \- "). The hidden flag is not written: parsed filters are visible.
     * Examples: "type:pdf", "-~(0)type:pdf|PDF", "date:{range}2020-01-01T00:00:00 - ".
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        if (exclude) {
            buf.append('-');
        }
        if (optional == Optional.VALUE) {
            buf.append('~');
        } else if (optional == Optional.FIELD) {
            buf.append('?');
        }
        if (group >= 0) {
            buf.append('(').append(group).append(')');
        }
        String f = field != null ? field : "";
        if (!f.isEmpty() && "-~?(".indexOf(f.charAt(0)) >= 0) {
            buf.append('\\');
        }
        buf.append(escape(f, "\\:")).append(':');

        Object actual = value != null ? value.getActual() : null;
        if (actual instanceof Range) {
            Range range = (Range) actual;
            String from = range.isFromEmpty() ? "" : Value.toString(range.getFrom());
            String to = range.isToEmpty() ? "" : Value.toString(range.getTo());
            buf.append(RANGE_TAG).append(escape(from, "\\|").replace(Range.SEPARATOR, " \\- "))
                    .append(Range.SEPARATOR).append(escape(to, "\\|"));
        } else if (actual instanceof Path) {
            buf.append(PATH_TAG).append(escape(actual.toString(), "\\|"));
        } else {
            String text = Value.toString(actual);
            if (text.startsWith("{")) {
                buf.append('\\');
            }
            buf.append(escape(text, "\\|"));
        }
        if (value != null && value.hasDisplay() && !value.getDisplay().equals(value.getActualAsString())) {
            buf.append('|').append(value.getDisplay());
        }
        return buf.toString();
    }

    private static String escape(String s, String special) {
        StringBuilder buf = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (special.indexOf(c) >= 0) {
                buf.append('\\');
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Reads a string written by {@link #toString()}. Range bounds in the date format come back as
     * Dates, other bounds and text values as Strings, "{path}" values as Paths.
     *
     * @return the filter, or null when s is null or has no unescaped ":" after the field
     */
    public static Filter<Object> parse(String s) {
        if (s == null) {
            return null;
        }
        Filter<Object> filter = new Filter<>();
        int i = 0;
        if (i < s.length() && s.charAt(i) == '-') {
            filter.exclude = true;
            i++;
        }
        if (i < s.length() && (s.charAt(i) == '~' || s.charAt(i) == '?')) {
            filter.optional = s.charAt(i) == '~' ? Optional.VALUE : Optional.FIELD;
            i++;
        }
        if (i < s.length() && s.charAt(i) == '(') {
            int close = s.indexOf(')', i);
            if (close > i + 1 && s.substring(i + 1, close).matches("\\d+")) {
                filter.group = Integer.parseInt(s.substring(i + 1, close));
                i = close + 1;
            }
        }
        // Field up to the first unescaped ':'
        StringBuilder field = new StringBuilder();
        for (; i < s.length() && s.charAt(i) != ':'; i++) {
            if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                i++;
            }
            field.append(s.charAt(i));
        }
        if (i >= s.length()) {
            return null;
        }
        filter.field = field.toString();
        i++;

        // Value up to the first unescaped '|'; escapes are kept until the value's kind is known
        StringBuilder raw = new StringBuilder();
        for (; i < s.length() && s.charAt(i) != '|'; i++) {
            if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                raw.append(s.charAt(i++));
            }
            raw.append(s.charAt(i));
        }
        String display = i < s.length() ? s.substring(i + 1) : null;

        String text = raw.toString();
        Object actual;
        if (text.startsWith(RANGE_TAG)) {
            String bounds = text.substring(RANGE_TAG.length());
            int sep = indexOfUnescaped(bounds, Range.SEPARATOR);
            if (sep >= 0) {
                actual = new Range(toBound(unescape(bounds.substring(0, sep))),
                        toBound(unescape(bounds.substring(sep + Range.SEPARATOR.length()))));
            } else {
                actual = new Range(toBound(unescape(bounds)), null);
            }
        } else if (text.startsWith(PATH_TAG)) {
            actual = new Path(unescape(text.substring(PATH_TAG.length())));
        } else {
            actual = unescape(text);
        }
        filter.value = new Value<>(actual, display);
        return filter;
    }

    private static int indexOfUnescaped(String s, String token) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\\') {
                i++;
            } else if (s.startsWith(token, i)) {
                return i;
            }
        }
        return -1;
    }

    private static String unescape(String s) {
        StringBuilder buf = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                i++;
            }
            buf.append(s.charAt(i));
        }
        return buf.toString();
    }

    private static Object toBound(String s) {
        if (s.isEmpty()) {
            return null;
        }
        if (s.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}")) {
            try {
                return new SimpleDateFormat(Value.DATE_FORMAT).parse(s);
            } catch (ParseException e) {
                return s;
            }
        }
        return s;
    }
}
