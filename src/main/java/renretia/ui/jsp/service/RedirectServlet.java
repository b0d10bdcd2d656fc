/*
 * Handles GET requests carrying a url parameter by redirecting the browser to that address. It
 * first runs isAllowed, posts a ClickEvent on the injected EventBus for each allowed address, and
 * then sends the redirect. isAllowed reads the services.redirect section from the injected Fig and
 * compares the host against ProxyServlet's domain list.
 */
package renretia.ui.jsp.service;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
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

  @Inject
  private Fig fig;

  /**
   * Overriding the two-argument doGet replaces the base class's handler, so that handler's
   * path-parameter parsing and query building do not run here.
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    
    String url = req.getParameter(URL_PARAMETER);

    if (url != null) {

      // An address that is not allowed gets a 404 with a message, and no event is posted.
      if (!isAllowed(url)) {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, "This service does not redirect to this domain.");
        return;
      }
      
      // The event is posted before the redirect is sent, and only for allowed addresses.
      eventBus.post(new ClickEvent(url));

      logger.trace("Intercepting URL {}", url);

      resp.sendRedirect(url);

    } else {

      // Only a log line is written here; no redirect or error is sent.
      logger.error("No URL parameter supplied");

    }

  }

  /**
   * A relative URL stays on this site. An absolute one must be on a domain listed in services.redirect.domains, which
   * match as the proxy's do.
   */
  private boolean isAllowed(String url) {
    try {
      URI uri = new URI(url);
      // With no host, only a scheme-less address passes: "/search?q=x" gives true, while
      // "mailto:a@b" has a scheme but no host and gives false.
      if (uri.getHost() == null) {
        return uri.getScheme() == null;
      }
      Config redirectConfig = fig.get("services", "redirect");
      // A missing section or key leaves the list empty, so every absolute address is refused.
      String domains = redirectConfig != null && redirectConfig.has(ProxyServlet.DOMAINS_PARAMETER) ? redirectConfig.value(ProxyServlet.DOMAINS_PARAMETER).as_string() : "";
      // The list is split on commas with spaces trimmed, so " A.com , b.org " gives "a.com" and
      // "b.org"; an empty string gives one empty entry, which is skipped.
      for (String domain : domains.trim().toLowerCase().split("\\s*,\\s*")) {
        if (!domain.isEmpty() && ProxyServlet.matchesDomain(uri.getHost().toLowerCase(), domain)) {
          return true;
        }
      }
    } catch (URISyntaxException e) {
      // A malformed address is logged at debug level and then refused.
      logger.debug("Not a URL: {}", url);
    }
    return false;
  }

}
