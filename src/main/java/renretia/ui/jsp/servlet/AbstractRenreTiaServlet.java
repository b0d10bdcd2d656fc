package renretia.ui.jsp.servlet;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.security.SecurityProvider;

/**
 * A convenience servlet that offers a bit of plumbing when handling a request
 *
 */
public abstract class AbstractRenreTiaServlet extends HttpServlet {

  private static final Logger logger = LoggerFactory.getLogger(AbstractRenreTiaServlet.class);

  private static Pattern p = Pattern.compile("(?<=\\{)([^/]+?)(?=\\}/?)");

  private int parametersStart = -1;
  private List<String> pathParameters;

  private HttpServletRequest req;
  private HttpServletResponse resp;

  @Inject private QueryFactory queryFactory;
  @Inject(optional = true) private SecurityProvider securityProvider;

  protected abstract String getPathPrefix();

  /**
   * Initialisation
   *
   * @throws ServletException
   */
  @Override
  public void init() throws ServletException {
    if (getClass().isAnnotationPresent(ServletPath.class)) {
      String path = getPathPrefix() + getClass().getAnnotation(ServletPath.class).path();
      if (path.contains("{")) {
        parametersStart = path.indexOf("{");
        Matcher m = p.matcher(path);
        pathParameters = new ArrayList<String>();
        while (m.find()) {
          pathParameters.add(m.group());
        }
      }
    }
  }

  /**
   * Looks for a <code>ServletPath</code> annotation and builds a configuration based on the URL parameters and supplied path parameters.
   * The path values are set on this one shared servlet, so one request at a time is handled.
   * 
   * @param req
   * @param resp
   * @throws ServletException
   * @throws IOException
   */
  @Override
  protected synchronized void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
    
    this.req = req;
    this.resp = resp;
    
    Config conf = new Config("servlet");
    
    if (parametersStart > -1) {
      String[] values = req.getRequestURI().substring(parametersStart + req.getContextPath().length(), req.getRequestURI().length()).split("/");
      if (values.length == pathParameters.size()) {
        int i = 0;
        for (String name : pathParameters) {
          conf.set(name, values[i++]);
        }
        Fig.with(conf).configure(this);
      }
    }

    doGet(req, resp, conf);
  }

  /**
   * Base <code>doget</code> implementation
   * 
   * @param req
   * @param resp
   * @param conf
   * @throws ServletException
   * @throws IOException
   */
  protected void doGet(final HttpServletRequest req, final HttpServletResponse resp, final Config conf) throws ServletException, IOException {

    Query query = queryFactory.fromParameters(req.getParameterMap());

    if (securityProvider != null) {

      logger.debug("Adding user [{}] to query", securityProvider.getUser());

      query.setUser(securityProvider.getUser());

    }

    doGet(req, resp, query, conf);

  }

  /**
   * Protected doGet implementation
   *
   * @param req
   * @param resp
   * @param query
   * @param conf
   * @throws ServletException
   * @throws IOException
   */
  protected void doGet(final HttpServletRequest req, final HttpServletResponse resp, final Query query, final Config conf) throws ServletException, IOException {
  }

  public HttpServletRequest getRequest() {
    return req;
  }

  public HttpServletResponse getResponse() {
    return resp;
  }

}
