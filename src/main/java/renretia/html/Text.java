package renretia.html;

/**
 * Text written by {@code text(String)}. It has already been written when this object exists.
 */
public class Text implements Content {
}
