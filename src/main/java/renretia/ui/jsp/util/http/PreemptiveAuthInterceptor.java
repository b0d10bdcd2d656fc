package renretia.ui.jsp.util.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

/**
 * Sends the credentials the context holds for the target host with the first request, before the
 * server asks for them with a 401.
 */
public class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

    public static enum AuthenticationScheme { BASIC }

    private final AuthenticationScheme scheme;

    public PreemptiveAuthInterceptor() {
        this(AuthenticationScheme.BASIC);
    }

    public PreemptiveAuthInterceptor(AuthenticationScheme scheme) {
        this.scheme = scheme;
    }

    @Override public void process(HttpRequest request, HttpContext context) {
        HttpClientContext clientContext = HttpClientContext.adapt(context);
        AuthState authState = clientContext.getTargetAuthState();
        CredentialsProvider credentialsProvider = clientContext.getCredentialsProvider();
        HttpHost target = clientContext.getTargetHost();
        if (authState == null || authState.getAuthScheme() != null || credentialsProvider == null || target == null) {
            return;
        }
        Credentials credentials = credentialsProvider.getCredentials(new AuthScope(target.getHostName(), target.getPort()));
        if (credentials != null && scheme == AuthenticationScheme.BASIC) {
            authState.update(new BasicScheme(), credentials);
        }
    }
}
