package renretia.platform;

/**
 * A failure of a {@link Platform}; unchecked so that tags and services can pass it on.
 */
public class PlatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum Type {
        INTERNAL_ERROR, NOT_FOUND
    }

    private final Type type;

    public PlatformException(Type type, String message) {
        this(type, message, null);
    }

    public PlatformException(Type type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
