package renretia.util;

import com.google.common.html.HtmlEscapers;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default {@link Encoder}: HTML escaping through Guava's HTML escaper (&amp; &lt; &gt; " '),
 * HTML unescaping through commons-lang3, and URL coding through java.net.
 */
public class ESAPIEncoder implements Encoder {

    private static final Logger logger = LoggerFactory.getLogger(ESAPIEncoder.class);

    @Override
    public String encodeForHTML(String s) {
        return s == null ? null : HtmlEscapers.htmlEscaper().escape(s);
    }

    @Override
    public String decodeFromHTML(String s) {
        return s == null ? null : StringEscapeUtils.unescapeHtml4(s);
    }

    @Override
    public String encodeForURL(String s) {
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Malformed input (e.g. a "%" not followed by two hex digits) is returned unchanged.
     */
    @Override
    public String decodeFromURL(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            logger.debug("Could not URL-decode [{}]", s, e);
            return s;
        }
    }
}
