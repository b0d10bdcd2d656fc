package renretia.html;

/**
 * Marker for anything the HTML helpers produce: elements, text, executed code and condition
 * results. Output is written when the content is created, so passing a Content on writes nothing.
 */
public interface Content {
}
