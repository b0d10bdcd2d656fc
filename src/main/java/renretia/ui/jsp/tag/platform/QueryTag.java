package renretia.ui.jsp.tag.platform;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Value;
import renretia.model.auth.User;
import renretia.processor.Processable;
import renretia.security.SecurityProvider;
import renretia.ui.jsp.tag.TagSupport;
import renretia.ui.jsp.util.JSPQueryFactory;
import renretia.util.AttributeUtils;

/**
 * This tag builds up the Query object to be sent to a Platform.
 * </p>
 * <p/>
 * Example of using the tag as the top level tag in the app:
 * <p/>
 * <query query="harrison ford" type="dismax" view="grid">
 * <p/>
 * Other examples:
 * <p/>
 * <!-- default usage -->
 * <query>
 * <p/>
 * <!-- with a query string -->
 * <query query="test123">
 * <p/>
 * <!-- with custom variable name and type CSV -->
 * <query var="myQueryObject" type="csv">
 */
public class QueryTag extends TagSupport implements DynamicAttributes, Processable<Query> {

  /**
   * Logger instance to use for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(QueryTag.class);

  /**
   * Constant for the default name of the Query variable name.
   */
  public static final String DEFAULT_QUERY_VAR = "query";

  /**
   * Reserved parameter key to indicate all parameters should be added.
   */
  public static final String ALL_PARAMETERS = "*";

  /**
   * Character used to separate parameter names where an array of names are
   * passed such as filters.
   */
  public static final String PARAMETER_SEPARATOR = ",";

  /**
   * Character used to indicate a list of values should be allowed.
   */
  public static final String VALUE_SEPARATOR = "&";

  /**
   * Name of the query variable to add to the context.
   */
  private String var = DEFAULT_QUERY_VAR;
  /**
   * The final query object created.
   */
  private Query finalQuery = new Query();
  /**
   * The request parameters defined for the Query object.
   */
  protected final Map<String, String[]> parameters = new HashMap<String, String[]>();
  /**
   * The set of parameters to add to the Query as transient.
   */
  protected final Set<String> fixedParameters = new HashSet<String>();
  /**
   * Any filters to be added to the Query.
   */
  protected final List<Filter> extraFilters = new ArrayList<Filter>();
  /**
   * Indicates whether grouping is enabled for this tag.
   */
  private boolean grouping;
  /**
   * Indicates whether facets are enabled for this tag.
   */
  private boolean facetsEnabled = true;
  /**
   * A {@link renretia.security.SecurityProvider} used to obtain a User and add it to the Query
   */
  @Inject(optional = true)
  private SecurityProvider securityProvider;
  /**
   * An {@link renretia.ui.jsp.util.JSPQueryFactory} instance to be used to create the Query.
   */
  @Inject
  protected JSPQueryFactory queryFactory;

  /**
   * Create a new {@link QueryTag} instance.
   */
  public QueryTag() {
    this(QueryTag.class);
  }

  /**
   * Create a new {@link QueryTag} instance.
   *
   * @param context The tag implementation context.
   */
  public QueryTag(Class context) {
    super(context);
  }

  @Override
  public void execute() throws JspException, IOException {
    // The query is built from parameters first, then the hidden filters and the user are added,
    // and the attribute-set names are marked transient last.
    this.finalQuery = create();
    this.addFilters(this.finalQuery);
    this.custom(this.finalQuery);
    this.finalQuery.setTransientParameters(this.fixedParameters);

    // The body runs before publishing, so a nested tag can replace the query through setPayload
    // and the replacement is what var receives.
    if (getJspBody() != null) {
      getJspBody().invoke(null);
    }

    setContextAttribute(var, finalQuery, scope);
  }

  /**
   * Create a new {@link Query} object.
   *
   * @return A new {@link Query} object.
   */
  protected Query create() {
    Query query;

    // parameters is final and never null, so only emptiness decides. Grouping is passed to the
    // factory in one branch and set directly in the other.
    if (this.parameters != null && this.parameters.size() > 0) {
      query = queryFactory.fromParameters(this.parameters, grouping);
    } else {
      query = queryFactory.createQuery();
      query.setGrouping(this.grouping);
    }

    // Applied after either branch, overriding whatever the factory produced.
    query.setFacetsEnabled(facetsEnabled);

    // When the request carries an "original-path" attribute, it becomes the query target.
    if (getRequest().getAttribute("original-path") != null) {
      query.setTarget(getRequest().getAttribute("original-path").toString());
    }

    return query;
  }

  /**
   * Add filters to the Query.
   *
   * @param query The {@link renretia.model.Query} object.
   */
  protected void addFilters(Query query) {
    for (Filter filter : this.extraFilters) {
      query.addFilter(filter);
    }
  }

  @Override
  public Query getPayload() {
    return this.finalQuery;
  }

  @Override
  public void setPayload(Query query) {
    this.finalQuery = query;
  }

  /**
   * Add any custom parameters to the Query.
   *
   * @param query The {@link renretia.model.Query} instance to process.
   */
  protected void custom(Query query) {
    logger.trace("Got security provider {}", securityProvider);

    // A user already on the query is kept. securityProvider is optional and may be null, in which
    // case no user is added.
    if (!query.hasUser() && securityProvider != null) {
      User user = securityProvider.getUser();

      if (user != null) {
        if (logger.isTraceEnabled()) {
          // The request path is only assembled when trace logging is on.
          String path = getRequest().getRequestURL().toString();

          if (getRequest().getQueryString() != null) {
            path += "?" + getRequest().getQueryString();
          }

          logger.trace("Added user [" + user.getId() + "] to Query for  [" + path + "]");
        }

        query.setUser(user);
      }
    }
  }

  /*
   * Setters and Getters
   */

  /**
   * Get the variable name of this instance.
   *
   * @return The variable name of this instance.
   */
  public String getVar() {
    return var;
  }

  /**
   * Set the variable name of this instance. Defaults to "query".
   *
   * @param var The variable name of this instance.
   */
  public void setVar(String var) {
    this.var = var;
  }

  /**
   * Set the request parameters to be used.
   * </p>
   * Parameter values will be extracted from the JSP environment and added
   * to the Query. Specify the name of the parameter to include.
   *
   * @param params The names of the request parameters to include.
   */
  public void setParameters(String params) {
    // putAll overwrites same-named entries, while addParameter never does. So request values win
    // over attribute setters in either order. The name is only marked fixed if the attribute
    // setter ran first.
    PageContext pageContext = (PageContext) getJspContext();
    this.parameters.putAll(new AttributeUtils().namedFromArrayBackedMap(
            params, pageContext.getRequest().getParameterMap()));
  }

  @Override
  public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
    boolean exclude = false;

    // A "not-" prefix turns the attribute into an excluding filter. For example, not-type="pdf"
    // excludes field "type" with value "pdf"; 4 is the length of the prefix.
    if (name.startsWith("not-")) {
      name = name.substring(4, name.length());
      exclude = true;
    }

    Filter filter = new Filter(name, new Value(value));
    // These filters come from tag attributes rather than the request, so they are marked hidden.
    filter.setHidden(true);
    filter.setExclude(exclude);
    this.extraFilters.add(filter);
  }

  /**
   * Add a request parameter to the Query.
   *
   * @param name   The name of the parameter to set.
   * @param values The value(s) to add. When multiple, the parameter must
   *               describe this during lookup.
   */
  protected void addParameter(Query.QueryParameter name, String[] values) {
    addParameter(name, values, true);
  }

  protected void addParameter(Query.QueryParameter name, String[] values, boolean trans) {
    // The first value for a name wins and later calls for it are ignored. Only a name added here
    // with trans is recorded as fixed, which makes it transient in execute.
    if (!this.parameters.containsKey(name.toString())) {
      if (trans) {
        this.fixedParameters.add(name.toString());
      }
      this.parameters.put(name.toString(), values);
    }
  }

  /*
   * Getters and Setters
   */

  /**
   * Get the final {@link renretia.model.Query} object.
   *
   * @return The final {@link renretia.model.Query} object.
   */
  public Query getFinalQuery() {
    return this.finalQuery;
  }

  /**
   * Initialise the query from an existing query object.
   *
   * @param query Existing Query object.
   */
  public void setFrom(Query query) {
    // Overwrites any same-named parameters already collected.
    this.parameters.putAll(queryFactory.toParameters(query, true));
  }

  public void setQuery(String query) {
    addParameter(Query.QueryParameter.QUERY, new String[]{query}, false);
  }

  public void setModifiedQuery(String modifiedQuery) {
    addParameter(Query.QueryParameter.MODIFIED_QUERY, new String[]{modifiedQuery});
  }

  public void setType(String type) {
    addParameter(Query.QueryParameter.TYPE, new String[]{type});
  }

  public void setResultsPerPage(String resultsPerPage) {
    addParameter(Query.QueryParameter.RESULTS_PER_PAGE, new String[]{resultsPerPage});
  }

  public void setMaxResults(String maxResults) {
    addParameter(Query.QueryParameter.MAX_RESULTS, new String[]{maxResults});
  }

  public void setFields(String fields) {
    addParameter(Query.QueryParameter.FIELDS, new String[]{fields});
  }

  public void setFacets(String facets) {
    addParameter(Query.QueryParameter.FACETS, new String[]{facets});
  }

  public void setPage(String page) {
    addParameter(Query.QueryParameter.PAGE, new String[]{page});
  }

  public void setSorts(String sorts) {
    // Multiple values are joined with "&": "date&title" gives ["date", "title"]. A null value
    // throws NullPointerException.
    addParameter(Query.QueryParameter.SORTS, sorts.split(VALUE_SEPARATOR));
  }

  public void setFilters(String filter) {
    addParameter(Query.QueryParameter.FILTER, filter.split(VALUE_SEPARATOR));
  }

  public void setView(String view) {
    addParameter(Query.QueryParameter.VIEW, new String[]{view});
  }

  public void setCustom(String custom) {
    addParameter(Query.QueryParameter.CUSTOM, custom.split(VALUE_SEPARATOR));
  }

  public void setGrouping(boolean grouping) {
    this.grouping = grouping;
  }

  public void setFacetsEnabled(boolean facetsEnabled) {
    this.facetsEnabled = facetsEnabled;
  }

}
