/*
 * Loads a Content item by its uuid from the Platform via the inherited load, runs the tag body,
 * then stores the item in the JSP context under var. The payload accessors let a processor read or
 * replace the loaded item.
 */
package renretia.ui.jsp.tag.platform;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Content;
import renretia.platform.PlatformException;
import renretia.processor.Processable;

/**
 * Executes the loading of a {@link renretia.model.Content} object from a
 * Platform.
 *
 */
public class ContentTag extends AbstractPlatformAwareTag implements Processable<Content> {

  private static final Logger logger = LoggerFactory.getLogger(ContentTag.class);

  private String var = "content";
  private String uuid;
  private Content content;

  /**
   * Constructs an instance of the tag.
   */
  public ContentTag() {
    super(ContentTag.class);
  }

  @Override
  public void execute() throws JspException, IOException {
    try {
      // load returns null when no uuid was set or no Platform is attached, so var then holds null.
      this.content = load(this.uuid);

      if (getJspBody() != null) {
        getJspBody().invoke(null);
      }

    } catch (PlatformException e) {
      logger.error("Failed to load Content from Platform", e);
      throw e;
    } finally {
      // Runs after the body and also when loading or the body throws, so var is always assigned.
      getJspContext().setAttribute(var, content);
    }
  }

  @Override
  public Content getPayload() {
    return this.content;
  }

  @Override
  public void setPayload(Content content) {
    this.content = content;
  }

  public String getVar() {
    return var;
  }

  public void setVar(String var) {
    this.var = var;
  }

  public void setLoad(String uuid) {
    this.uuid = uuid;
  }

}
