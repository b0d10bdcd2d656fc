package renretia.ui.jsp.servlet;

/**
 * A convenience servlet that offers a bit of plumbing when handling a request
 *
 */
public abstract class RenreTiaServlet extends AbstractRenreTiaServlet {

  public static final String PATH_PREFIX = "/renretia/services";

  @Override
  protected String getPathPrefix() {
    return PATH_PREFIX;
  }

}
