/*
 * Base for pattern classes that write HTML to a Writer: it hands the writer and a context class to
 * HtmlCapabilityImpl and, unless told otherwise, runs text through HTMLCleaner before output.
 */
package renretia.ui.jsp.tag.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import renretia.html.HtmlCapabilityImpl;
import renretia.html.Text;
import renretia.util.DateUtils;
import renretia.util.FormatterImpl;
import renretia.util.html.Formatter;
import renretia.util.html.HTMLCleaner;

public class AbstractPattern extends HtmlCapabilityImpl {

    public AbstractPattern(Writer writer, Class context) {
        super(writer, context);
    }

    @Override
    public Formatter getFormatter() {
        return new FormatterImpl(Locale.getDefault(), new DateUtils());
    }

    protected boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Cleaning is the default for callers that give no flag.
     */
    public Text text(String text) throws IOException {
        return text(text, true);
    }

    public Text text(String text, boolean escape) throws IOException {
        if(escape) {
            return super.text(HTMLCleaner.clean(text, new String[]{"em"}));
        }
        return super.text(text);
    }

}
