package renretia.ui.jsp.service;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.http.event.ClickEvent;
import renretia.ui.jsp.servlet.ServletPath;
import renretia.ui.jsp.servlet.RenreTiaServlet;

@ServletPath(path = RedirectServlet.SERVICE_URI_PREFIX)
public class RedirectServlet extends RenreTiaServlet {

  public static final String SERVICE_URI_PREFIX = "/url";
  public static final String URL_PARAMETER = "url";

  private static final Logger logger = LoggerFactory.getLogger(RedirectServlet.class);

  @Inject
  private EventBus eventBus;

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    
    String url = req.getParameter(URL_PARAMETER);

    if (url != null) {
      
      eventBus.post(new ClickEvent(url));

      logger.trace("Intercepting URL {}", url);

      resp.sendRedirect(url);

    } else {

      logger.error("No URL parameter supplied");

    }

  }

}
