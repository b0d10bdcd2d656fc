package renretia.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Value;
import renretia.model.values.Range;
import renretia.util.html.Formatter;

/**
 * Formats dates (SimpleDateFormat patterns), numbers (DecimalFormat patterns or "integer") and
 * ranges of them in a locale.
 */
public class FormatterImpl implements Formatter {

    private static final Logger logger = LoggerFactory.getLogger(FormatterImpl.class);

    public static final String INTEGER = "integer";
    public static final String FROM_TO_SEPARATOR = " - ";

    private static final String[] ROUNDED_UNITS = {"k", "M", "B", "T"};

    private final Locale locale;
    private final DateUtils dateUtils;

    public FormatterImpl(Locale locale, DateUtils dateUtils) {
        this.locale = locale != null ? locale : Locale.getDefault();
        this.dateUtils = dateUtils;
    }

    /**
     * Dates get a date format and numbers a number format (see isNumberFormat), also when they are
     * given as text (see {@link StringUtils#parse}); a range gets it on both bounds,
     * joined by " - ". Other values, and values the format does not
     * fit, are left as they are.
     */
    @Override
    public Value format(Value value, String format) {
        if (value == null || format == null) {
            return value;
        }
        Object actual = value.getActual();
        String display;
        if (actual instanceof Range) {
            Range range = (Range) actual;
            display = formatBound(range.getFrom(), range.isFromEmpty(), format) + FROM_TO_SEPARATOR
                    + formatBound(range.getTo(), range.isToEmpty(), format);
        } else {
            display = formatObject(actual, format);
        }
        if (display != null) {
            value.setDisplay(display);
        }
        return value;
    }

    /**
     * A range with only a "to" bound becomes "onOrBeforeLabel to" and one with only a "from" bound
     * "onOrAfterLabel from": range bounds are inclusive. The before/after labels stand in when the
     * inclusive ones are null.
     */
    @Override
    public Value format(Value value, String format, String beforeLabel, String onOrBeforeLabel, String afterLabel,
                        String onOrAfterLabel) {
        if (value == null || !(value.getActual() instanceof Range) || format == null) {
            return format(value, format);
        }
        Range range = (Range) value.getActual();
        if (range.isFromEmpty() == range.isToEmpty()) {
            return format(value, format);
        }
        String bound = range.isFromEmpty() ? formatBound(range.getTo(), false, format) : formatBound(range.getFrom(), false, format);
        String label = range.isFromEmpty() ? (onOrBeforeLabel != null ? onOrBeforeLabel : beforeLabel)
                : (onOrAfterLabel != null ? onOrAfterLabel : afterLabel);
        value.setDisplay(label == null || label.isEmpty() ? bound : label + " " + bound);
        return value;
    }

    @Override
    public String formatNumber(long number, String format) {
        return formatNumber((Number) number, format);
    }

    private String formatNumber(Number number, String format) {
        NumberFormat numberFormat;
        if (format == null || format.isEmpty()) {
            numberFormat = NumberFormat.getInstance(locale);
        } else if (INTEGER.equalsIgnoreCase(format)) {
            numberFormat = NumberFormat.getIntegerInstance(locale);
        } else {
            numberFormat = new DecimalFormat(format, DecimalFormatSymbols.getInstance(locale));
        }
        return numberFormat.format(number);
    }

    /**
     * Below 1000 the count as is; above, one decimal (cut, not rounded, so the short form never
     * overstates) and a unit: 1234 gives "1.2k", 2500000 "2.5M", 1000 "1k".
     */
    @Override
    public String toRoundedString(long count) {
        if (Math.abs(count) < 1000) {
            return Long.toString(count);
        }
        double scaled = count;
        int unit = -1;
        while (Math.abs(scaled) >= 1000 && unit < ROUNDED_UNITS.length - 1) {
            scaled /= 1000;
            unit++;
        }
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(locale));
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(scaled) + ROUNDED_UNITS[unit];
    }

    @Override
    public String formatAsCssName(String name) {
        return renretia.ui.jsp.util.Functions.formatAsCssName(name);
    }

    @Override
    public String limitLength(String s, int max) {
        return StringUtils.limitLength(s, max);
    }

    /**
     * "integer", or a DecimalFormat pattern: digits placeholders ("0", "#") and no letters but the
     * exponent "E". Anything else is taken for a date pattern.
     */
    private static boolean isNumberFormat(String format) {
        return INTEGER.equalsIgnoreCase(format) || (format.matches(".*[0#].*") && !format.matches(".*[a-zA-DF-Z].*"));
    }

    private String formatBound(Object bound, boolean empty, String format) {
        if (empty) {
            return "";
        }
        String formatted = formatObject(bound, format);
        return formatted != null ? formatted : new Value<>(bound).getActualAsString();
    }

    /**
     * @return the formatted object, or null when the format does not apply to it
     */
    private String formatObject(Object actual, String format) {
        Object typed = StringUtils.parse(actual);
        boolean numberFormat = isNumberFormat(format);
        try {
            if (typed instanceof Date && !numberFormat) {
                return dateUtils.getLocalisedDateAsString((Date) typed, format, locale);
            } else if (typed instanceof Number && numberFormat) {
                return formatNumber((Number) typed, format);
            }
        } catch (IllegalArgumentException e) {
            logger.debug("Format [{}] does not fit [{}]", format, actual, e);
        }
        return null;
    }
}
