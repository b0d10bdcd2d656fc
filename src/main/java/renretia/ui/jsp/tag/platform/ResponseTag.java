package renretia.ui.jsp.tag.platform;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.event.ResponseEvent;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.messages.Message;
import renretia.platform.PlatformException;
import renretia.processor.Processable;
import renretia.ui.jsp.tag.RenreTiaTag;
import renretia.ui.jsp.util.JSPQueryFactory;

/**
 * The tag executes the searching of a {@link renretia.model.Response} object from a
 * {@link renretia.platform.Platform}.
 *
 */
public class ResponseTag extends AbstractPlatformAwareTag implements Processable<Response> {

  private static final Logger logger = LoggerFactory.getLogger(ResponseTag.class);

  private String var = "response";
  private Query query;
  private Response response;
  private boolean delayInvocation = false;
  private boolean redirectOnError;

  @Inject
  private JSPQueryFactory queryFactory;
  @Inject
  private EventBus eventBus;

  /**
   * Create a new {@link ResponseTag} instance.
   */
  public ResponseTag() {
    super(ResponseTag.class);
  }

  @Override
  public void execute() throws JspException, IOException {
    // When delayed by a parallel parent, this tag was already registered with that parent in
    // setParent, and nothing is searched here.
    execute(!this.delayInvocation);
  }

  /**
   * Execute the tag.
   *
   * @param invokeSearch Indicates whether the search should be invoked.
   *                     Setting to false delays the invocation.
   * @throws JspException If any error occurred whilst executing the tag in the context of the JSP page.
   * @throws IOException  If an error occurred writing to output stream.
   */
  public void execute(boolean invokeSearch) throws JspException, IOException {
    if (invokeSearch) {
      // A fresh Response exists before the search so the catch and finally blocks always have one
      // to attach the message and query to.
      this.response = new Response();

      try {

        // The snapshot is taken before the search, and the event reports it as the original query.
        Query originalQuery = queryFactory.clone(query);
        this.response = search(this.query);

        // If there is an eventBus instance, broadcast a ResponseEvent
        if (this.eventBus != null) {
          eventBus.post(new ResponseEvent(globalSettings, this.response, originalQuery));
        }

      } catch (PlatformException e) {
        Message<PlatformException.Type> errorMessage = new Message<PlatformException.Type>();
        errorMessage.setType("error");
        errorMessage.setLabel("Platform error");
        errorMessage.setValue(e.getType());
        // search threw before reassigning, so the message lands on the placeholder Response
        // created above.
        response.addMessage(errorMessage);

        logger.error("Failed to get Response from Platform", e);

        // The exception is rethrown only when the parent asked for it; otherwise the page renders
        // with the error message in the response.
        if (redirectOnError) {
          throw e;
        }
      } finally {
        // A response returned without a query gets the tag's query so the page can still read it.
        if (response.getQuery() == null) {
          this.response.setQuery(query);
        }
      }

      // The body runs before var is published, so it cannot read this response through var.
      if (getJspBody() != null) {
        getJspBody().invoke(null);
      }

      setContextAttribute(var, response, scope);
    } else {
      if (logger.isTraceEnabled()) {
        logger.trace("Delaying invocation of ResponseTag [" + var + "]");
      }
    }
  }

  @Override
  public Response getPayload() {
    return this.response;
  }

  @Override
  public void setPayload(Response response) {
    this.response = response;
  }

  @Override
  public void setParent(JspTag parent) {
    super.setParent(parent);
    if (parent instanceof RenreTiaTag) {
      // Both flags come only from a RenreTiaTag parent; under any other parent the tag searches
      // immediately and never rethrows.
      this.delayInvocation = ((RenreTiaTag) parent).isParallel();
      this.redirectOnError = ((RenreTiaTag) parent).isRedirectOnError();

      if (delayInvocation) {
        ((RenreTiaTag) parent).addResponseTag(this);
      }
    }
  }

  /**
   * Get the variable name for the Response.
   *
   * @return Variable name.
   */
  public String getVar() {
    return var;
  }

  /**
   * Set variable name for the Response. Default value is "response".
   *
   * @param var Variable name.
   */
  public void setVar(String var) {
    this.var = var;
  }

  /**
   * Set the Query object to be used to search the {@link renretia.platform.Platform}.
   *
   * @param query {@link renretia.model.Query} instance.
   */
  public void setQuery(Query query) {
    // Stored through the same factory clone used for the snapshot in execute; queryFactory must be
    // injected before this setter runs.
    this.query = queryFactory.clone(query);
  }

  /**
   * Get the {@link renretia.model.Response} object from this tag.
   *
   * @return {@link renretia.model.Response} object from this tag.
   */
  public Response getResponse() {
    return this.response;
  }

}
