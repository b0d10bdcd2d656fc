package renretia.util.html;

import renretia.model.Value;

/**
 * Formats values, numbers and names for display.
 */
public interface Formatter {

    /**
     * Writes the formatted display into the value and returns the same value. A null format leaves
     * it unchanged.
     */
    Value format(Value value, String format);

    /**
     * Like {@link #format(Value, String)}, but a range open at one end is labelled, e.g. "on or
     * before 2020" for a range with only a "to" bound.
     */
    Value format(Value value, String format, String beforeLabel, String onOrBeforeLabel, String afterLabel,
                 String onOrAfterLabel);

    /**
     * "integer" gives the locale's integer form with grouping; anything else is a DecimalFormat
     * pattern.
     */
    String formatNumber(long number, String format);

    /**
     * A short form of a count, e.g. 1234 gives "1.2k".
     */
    String toRoundedString(long count);

    String formatAsCssName(String name);

    String limitLength(String s, int max);
}
