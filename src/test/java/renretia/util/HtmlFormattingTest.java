/*
 * Checks HTMLCleaner's cleaning of markup down to allowed tags with escaped text, and
 * FormatterImpl's formatting of Values, numbers and names under a UK locale.
 */
package renretia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

import renretia.model.Value;
import renretia.model.values.Range;
import renretia.util.html.HTMLCleaner;

public class HtmlFormattingTest {

    private final FormatterImpl formatter = new FormatterImpl(Locale.UK, new DateUtils());

    @Test
    public void cleanerStripsMarkupKeepsAllowedTagsAndIsIdempotent() {
        // Attributes are dropped even from allowed tags. Tags that are not allowed go but keep
        // their text, except script, whose content goes too.
        String cleaned = HTMLCleaner.clean("<b onclick=\"x\">Tom</b> &amp; <em class=\"h\">\"Jerry\"</em><script>evil()</script> <",
                new String[]{"em"});
        // Quotes become &quot;, an existing &amp; stays as it is, and a lone < is escaped.
        assertEquals("Tom &amp; <em>&quot;Jerry&quot;</em> &lt;", cleaned);
        assertEquals(cleaned, HTMLCleaner.clean(cleaned, new String[]{"em"}));
        // With no allowed list every tag goes, and a numeric character reference comes out as its
        // character.
        assertEquals("x", HTMLCleaner.clean("<em>x</em>"));
        assertEquals("\u2212", HTMLCleaner.clean("&#8722;"));
    }

    @Test
    public void formatWritesTheDisplayIntoTheValue() {
        // GregorianCalendar months count from zero, so 2 is March.
        Value date = new Value(new GregorianCalendar(2021, 2, 5).getTime());
        // format writes the display into the Value it is given and returns that same instance.
        assertSame(date, formatter.format(date, "d MMMM yyyy"));
        assertEquals("5 March 2021", date.getDisplay());
        assertEquals("1,234.5", formatter.format(new Value("1234.5"), "#,##0.#").getDisplay());
        // A date pattern does not apply to a number, nor anything to plain text.
        assertEquals("2021", formatter.format(new Value(2021L), "yyyy").getDisplay());
        assertEquals("abc", formatter.format(new Value("abc"), "#").getDisplay());
        // A closed range joins its two bounds with " - ".
        assertEquals("10 - 20", formatter.format(new Value(new Range(10L, 20L)), "0").getDisplay());
        // With an empty lower bound, the matching label from the ones passed is put before the
        // upper bound.
        assertEquals("on or before 20", formatter.format(new Value(new Range(null, 20L)), "0",
                "before", "on or before", "after", "on or after").getDisplay());
    }

    @Test
    public void numbersAndNames() {
        assertEquals("1,234,567", formatter.formatNumber(1234567, "integer"));
        assertEquals("999", formatter.toRoundedString(999));
        // 1299 gives 1.2k, not 1.3k: the part after the point is cut to one digit, not rounded.
        assertEquals("1.2k", formatter.toRoundedString(1299));
        assertEquals("2.5M", formatter.toRoundedString(2500000));
        // Letters are lower-cased, spaces become hyphens, parentheses go, and a name that starts
        // with a digit gets a leading underscore.
        assertEquals("_2-col-wide", formatter.formatAsCssName("2 Col (Wide)"));
        // The ellipsis counts towards the limit: seven letters plus "..." make ten.
        assertEquals("abcdefg...", formatter.limitLength("abcdefghijkl", 10));
    }
}
