package renretia.util;

/**
 * Encodes text for HTML and URLs, and decodes it again. Null in gives null out.
 */
public interface Encoder {

    /**
     * Escapes the text so it is safe as element text and inside a quoted attribute.
     */
    String encodeForHTML(String s);

    /**
     * Turns named, decimal and hex character references back into characters.
     */
    String decodeFromHTML(String s);

    /**
     * Form-style percent encoding in UTF-8 (a space becomes "+").
     */
    String encodeForURL(String s);

    String decodeFromURL(String s);
}
