package renretia.ui.jsp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Starts the web app (src/main/webapp, with the test pages of src/test/webapp laid over it) once per test run in an
 * embedded Jetty on a free port of the loopback address, and fetches its URLs.
 */
public final class WebAppServer {

    private static Server server;
    private static int port;

    private WebAppServer() {
    }

    public static synchronized int port() throws Exception {
        if (server == null) {
            server = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext context = new WebAppContext();
            context.setContextPath("/");
            context.setBaseResource(new ResourceCollection(new String[] { "src/test/webapp", "src/main/webapp" }));
            context.setParentLoaderPriority(true);
            context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
            context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
                    new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration() });
            server.setHandler(context);
            server.start();
            port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return port;
    }

    /** Opens a connection to a path of the web app, not following redirects. */
    public static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /** The body of a path of the web app (of its error response where the status is 400 or more). */
    public static String get(String path) throws Exception {
        return body(open(path));
    }

    public static String body(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
