package renretia.license;

/**
 * Thrown by licensed components when their licence is invalid or has expired.
 */
public class LicenseException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
