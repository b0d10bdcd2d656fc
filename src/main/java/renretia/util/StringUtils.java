package renretia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import renretia.model.Value;

/**
 * String helpers of the core (not commons-lang's StringUtils).
 */
public class StringUtils {

    private static final Pattern INTEGER = Pattern.compile("-?(0|[1-9]\\d{0,17})");
    private static final Pattern DECIMAL = Pattern.compile("-?(0|[1-9]\\d*)\\.\\d+");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}");

    /**
     * Turns text into a typed value: "true"/"false" (any case) into a Boolean, an integer into a
     * Long, a decimal into a Double, a date in {@link Value#DATE_FORMAT} into a Date. Numbers with
     * a leading zero (e.g. "007") stay text, so codes keep their form. Anything else, and any value
     * that is not a String, is returned unchanged.
     */
    public static Object parse(Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String s = ((String) value).trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return Boolean.valueOf(s);
        }
        if (INTEGER.matcher(s).matches()) {
            return Long.valueOf(s);
        }
        if (DECIMAL.matcher(s).matches()) {
            return Double.valueOf(s);
        }
        if (DATE.matcher(s).matches()) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(Value.DATE_FORMAT);
                format.setLenient(false);
                return format.parse(s);
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }

    /**
     * Cuts text longer than max to max characters ending in "...", e.g. ("abcdefgh", 6) gives
     * "abc...". Text that fits, null and a max of 0 or less are returned unchanged; a max too
     * small for the ellipsis cuts without one.
     */
    public static String limitLength(String s, int max) {
        if (s == null || max <= 0 || s.length() <= max) {
            return s;
        }
        if (max < 4) {
            return s.substring(0, max);
        }
        return org.apache.commons.lang3.StringUtils.abbreviate(s, max);
    }
}
