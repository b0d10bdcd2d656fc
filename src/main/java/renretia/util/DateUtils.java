package renretia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in a locale.
 */
public class DateUtils {

    /**
     * Formats the date with a SimpleDateFormat pattern in the locale (the default locale when
     * null), e.g. "dd MMMM yyyy" gives "05 March 2021" in English and "05 mars 2021" in French.
     */
    public String getLocalisedDateAsString(Date date, String format, Locale locale) {
        return new SimpleDateFormat(format, locale != null ? locale : Locale.getDefault()).format(date);
    }
}
