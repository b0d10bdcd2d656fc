/*
 * Sets up the Guice bindings for the web layer. It binds the trim filter as a singleton and binds
 * StaticResource. It also installs a ServletModule that finds servlet classes through
 * ServiceLoader and maps each one to a URL taken from its ServletPath annotation. There are two
 * discovery passes, one for RenreTiaServlet and one for SecureRenreTiaServlet, and each pass adds
 * its own PATH_PREFIX to the path. A discovered class without the annotation gets no binding.
 */
package renretia.ui.jsp;

import com.cj.trim.trimFilter;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.fig.Config;
import renretia.fig.annotation.Configure;
import renretia.ui.jsp.servlet.SecureRenreTiaServlet;
import renretia.ui.jsp.servlet.ServletPath;
import renretia.ui.jsp.servlet.RenreTiaServlet;
import renretia.ui.jsp.ws.StaticResource;

public class JSPModule extends AbstractRenreTiaModule {

	private static final Logger logger = LoggerFactory.getLogger(JSPModule.class);

    @Configure(with = "renretia") private Config config;
    @Configure(with = "cors") private Config corsConfig;

    @Override protected void configure() {

    	bind(trimFilter.class).in(Singleton.class);

        // Bind the servlets using the ServletModule. The servlets are discovered dynamically
        // through the ServiceLoader and bound by their ServletPath annotation.
        install(new ServletModule() {

            @Override protected void configureServlets() {

                // Bind the servlets using the ServletModule
                logger.info("Deploying RenreTiaServlets...");
                // ServiceLoader instantiates each provider only to reveal its class. Guice later
                // builds its own instance from the class passed to serve().with().
                ServiceLoader<RenreTiaServlet> renretiaServlets = ServiceLoader.load(RenreTiaServlet.class);

                for (RenreTiaServlet servlet : renretiaServlets) {

                    if (servlet.getClass().isAnnotationPresent(ServletPath.class)) {

                        String path = RenreTiaServlet.PATH_PREFIX + servlet.getClass().getAnnotation(ServletPath.class).path();
                        if (path.contains("{")) path = path.substring(0, path.indexOf("{")) + "*";

                        // Guice's ServletModule requires servlets to be bound in singleton scope
                        // before they are served.
                        bind(servlet.getClass()).in(Singleton.class);
                        serve(path).with(servlet.getClass());
                        logger.info("> " + path + " -> " + servlet.getClass().getSimpleName());
                    }
                }

                logger.info("Deploying SecureRenreTiaServlets...");

                ServiceLoader<SecureRenreTiaServlet> secureRenreTiaServlets = ServiceLoader.load(SecureRenreTiaServlet.class);

                for (SecureRenreTiaServlet servlet : secureRenreTiaServlets) {

                    if (servlet.getClass().isAnnotationPresent(ServletPath.class)) {

                        // Follows the same rules as the first pass, but the prefix comes from
                        // SecureRenreTiaServlet.
                        String path = SecureRenreTiaServlet.PATH_PREFIX + servlet.getClass().getAnnotation(ServletPath.class).path();
                        if (path.contains("{")) path = path.substring(0, path.indexOf("{")) + "*";

                        bind(servlet.getClass()).in(Singleton.class);
                        serve(path).with(servlet.getClass());
                        logger.info("> " + path + " -> " + servlet.getClass().getSimpleName());
                    }
                }
            }
        });
        
        bind(StaticResource.class);

        logger.info("JSP Module loaded!");
    }
}
