package renretia.util.html;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Safelist;

/**
 * Strips markup from text with jsoup. The result is safe as element text and as a quoted
 * attribute value: tags (and script and style content) are removed, "&amp;", "&lt;", "&gt;" and
 * quotes are escaped, and character references already in the text are kept (as characters).
 * Cleaning is idempotent.
 */
public class HTMLCleaner {

    private static final Document.OutputSettings OUTPUT = new Document.OutputSettings()
            .prettyPrint(false).escapeMode(Entities.EscapeMode.base).charset("UTF-8");

    /**
     * Removes all markup. Null gives null.
     */
    public static String clean(String html) {
        return clean(html, new String[0]);
    }

    /**
     * Removes all markup except the allowed tags (e.g. "em"), which keep no attributes.
     */
    public static String clean(String html, String[] allowedTags) {
        if (html == null) {
            return null;
        }
        Safelist safelist = Safelist.none();
        if (allowedTags != null) {
            safelist.addTags(allowedTags);
        }
        // jsoup leaves quotes in text unescaped; allowed tags carry no attributes, so every quote
        // left is text.
        return Jsoup.clean(html, "", safelist, OUTPUT).replace("\"", "&quot;").replace("'", "&#39;");
    }
}
