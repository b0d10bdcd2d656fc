package renretia.ui.jsp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class FieldSummariser.
 */
public class FieldSummariser {

    /**
     * The global ellipsis string.
     */
    private static final String ELLIPSIS = "...";

    /**
     * The global emphasis tag pattern.
     */
    private static final Pattern tagPattern = Pattern.compile("<[/]?em[^>]*>");

    /**
     * Limits the length of text whilst factoring for markup. Emphasis markup tags are not counted
     * as part of the maximum length; they are re-inserted into the shortened text, which ends with
     * an ellipsis.
     *
     * @param text the text to limit.
     * @param maxLength the maximum length of the text without emphasis mark-up tags.
     * @return the text limited to the maximum length, ignoring emphasis mark-up tags.
     */
    public static String limitLength(String text, int maxLength) {

        // Guards against silly values.
        if (maxLength <= 2 || text == null || text.length() <= 3) {
            // Null text, a maxLength of 2 or less, or text of 3 characters or fewer is returned
            // unchanged, since the ellipsis alone takes 3 characters.
            return text;
        }

        String noTags = stripTags(text);

        // Length is measured without emphasis tags, so text that fits keeps its markup untouched.
        if (noTags.length() <= maxLength) {
            return text;
        }

        Matcher m = tagPattern.matcher(text);
        List<Integer> positions = new ArrayList<Integer>();
        List<String>  tags      = new ArrayList<String>();

        while (m.find()) {
            // Offsets are in the tagged text. Re-inserting the tags in order restores them,
            // because each inserted tag shifts the later text by its own length.
            positions.add(m.start());
            tags.add(m.group());
        }

        // Limit length without and any emphasis markups.
        noTags = noTags.substring(0, maxLength - 3);

        // The stripped text was cut to maxLength - 3 characters to leave room for the ellipsis, so
        // maxLength 10 keeps 7 characters plus "...".
        StringBuilder buf = new StringBuilder(noTags);
        boolean open = false;
        boolean hasEllipsis = false;

        //
        // Insert open and close tags based on captured positions.
        //
        for(int i = 0; i < positions.size(); i++) {
            int pos = positions.get(i);
            String tag = tags.get(i);
            // Tags are assumed to alternate between open and close. The first tag at or past the
            // cut ends the loop.
            if (pos < buf.length()) {
                buf.insert(pos, tag);
                open = !open;
            } else {

                // If the insertion position overshoots the length
                // then we need to ensure the end ellipsis comes
                // before any closing emphasis mark-up end tag.
                hasEllipsis = true;

                // Always put the ellipsis before any closing tag.
                buf.append(ELLIPSIS);

                // Only a pending closing tag follows the ellipsis, which keeps the emphasis
                // balanced. An opening tag past the cut is dropped.
                if (open) {
                    buf.append(tag);
                }
                break;
            }
        }

        // When every tag fell inside the cut, the ellipsis goes at the very end.
        if (!hasEllipsis) {
            buf.append(ELLIPSIS);
        }

        return buf.toString();
    }

    /**
     * Returns a string that is the given text with any tags
     * removed.
     *
     * @param text the text to remove mark-up.
     * @return the text without mark-up.
     */
    public static String stripTags(String text) {
        return replaceTags(text, "");
    }

    /**
     * Returns a string that is the given text with any tags
     * replaced with a given substitute.
     *
     * @param text the text to remove mark-up.
     * @param tagSubstitute the tag substitute.
     * @return the text with substituted mark-up.
     */
    public static String replaceTags(String text, String tagSubstitute) {
        // Matches only em tags, opening or closing, with any attributes. Other markup is left in
        // place.
        return tagPattern.matcher(text).replaceAll(tagSubstitute);
    }
}
