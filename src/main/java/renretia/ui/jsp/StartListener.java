/*
 * Ties the application's lifecycle to the servlet container. When the web context starts, it
 * starts the RenreTiaApplication singleton, passing this listener (a Start) and the
 * ServletContext. When the context is destroyed, it shuts the application down.
 */
package renretia.ui.jsp;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.Start;
import renretia.RenreTiaApplication;

public class StartListener extends Start implements ServletContextListener {

	private static final Logger logger  = LoggerFactory.getLogger(StartListener.class);
	
	@Override public void contextInitialized(ServletContextEvent servletContextEvent) {
        RenreTiaApplication.getInstance().start(this, servletContextEvent.getServletContext());
    }

	@Override public void contextDestroyed(ServletContextEvent servletContextEvent) {
        RenreTiaApplication.getInstance().shutdown();
    }
	
}
