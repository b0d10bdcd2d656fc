package renretia.ui.jsp.util.http;

/**
 * Holds the authentication schemes a web service client can be set to; the client sends basic credentials
 * with its first request.
 */
public class PreemptiveAuthInterceptor {

    public static enum AuthenticationScheme { BASIC }
}
