package renretia.platform;

/**
 * A failure of a {@link Platform}; unchecked so that tags and services can pass it on.
 */
public class PlatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum Type {
        INTERNAL_ERROR, CONNECTION_ERROR, TIMEOUT, QUERY_ERROR, NOT_FOUND, UNAUTHORIZED
    }

    private final Type type;

    public PlatformException(Type type) {
        this(type, null, null);
    }

    public PlatformException(Type type, String message) {
        this(type, message, null);
    }

    public PlatformException(Type type, Throwable cause) {
        this(type, cause == null ? null : cause.toString(), cause);
    }

    public PlatformException(Type type, String message, Throwable cause) {
        super(message, cause);
        this.type = type == null ? Type.INTERNAL_ERROR : type;
    }

    public Type getType() {
        return type;
    }
}
