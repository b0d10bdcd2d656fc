package renretia.ui.jsp.tag;

/**
 * Throw this exception to stop the tag rendering process.
 *
 */
public class HaltTagExecutionException extends RuntimeException {
}
