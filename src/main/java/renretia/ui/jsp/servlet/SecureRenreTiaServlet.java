package renretia.ui.jsp.servlet;

import com.google.inject.Inject;

import renretia.security.SecurityProvider;

/**
 * A convenience servlet that offers a bit of plumbing when handling a request
 *
 */
public abstract class SecureRenreTiaServlet extends AbstractRenreTiaServlet {

  public static final String PATH_PREFIX = "/renretia/secure/services";

  @Inject
  protected SecurityProvider securityProvider;

  @Override
  protected String getPathPrefix() {
    return PATH_PREFIX;
  }

}
