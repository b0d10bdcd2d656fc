package renretia.ui.jsp.tag.platform;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.JspTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.RenreTiaApplication;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.platform.Platform;
import renretia.platform.PlatformAware;
import renretia.ui.jsp.tag.TagSupport;

/**
 * A tag that is Platform-aware. It provides for the ability to set and request
 * a Platform from the tag context.
 *
 * Can be can used to configure or create an instance of a Platform setting
 * properties in the JSP, e.g.:
 * <p/>
 * <renretia:platform host="localhost" port="8984/solr">
 * ...
 * </renretia:platform>
 * <p/>
 * The platform can be obtained from the same class using the PlatformTag
 * from another tag context (providing it nested inside it), e.g.:
 * <p/>
 * <renretia:query var="q">
 * ...
 * <renretia:platform var="p">
 * <renretia:search query="${q}" var="response">
 */
public class GenericPlatformTag extends TagSupport implements PlatformAware, DynamicAttributes {

  private static final Logger logger = LoggerFactory.getLogger(GenericPlatformTag.class);
  private PlatformAware platformAwareParent;
  protected Platform platform;
  private String var = "platform";
  private String conf;
  private String className;

  @Inject
  private ConfiguredPlatformProvider platforms;

  /**
   * Create a new {@link GenericPlatformTag} instance.
   */
  public GenericPlatformTag() {
    super(GenericPlatformTag.class);
  }

  @Override
  public void execute() throws JspException, IOException {
    // Nothing happens unless className, conf or setPlatform supplied a platform before execution.
    execute(platform != null);
  }

  /**
   * Execute the tag.
   *
   * @param platformDefined Indicates whether a Platform has been set for this tag.
   * @throws JspException If any error occurred whilst executing the tag in the context of the JSP page.
   * @throws IOException  If an error occurred writing to output stream.
   */
  public void execute(boolean platformDefined) throws JspException, IOException {
    if (platformDefined) {
      // The body runs first, so a nested PlatformAware tag can replace this.platform through
      // setPlatform. The replacement is what gets passed up and published.
      if (getJspBody() != null) {
        getJspBody().invoke(null);
      }

      if (logger.isTraceEnabled()) {
        logger.trace("Adding Platform [" + platform.getName() + "] to context");
      }

      // This is how a nested platform tag hands its platform outward to an enclosing PlatformAware
      // tag.
      if (platformAwareParent != null) {
        platformAwareParent.setPlatform(platform);
      }

      setContextAttribute(var, platform, scope);
    }
  }

  /**
   * Set the fully-qualified class name of the {@link renretia.platform.Platform} this tag wraps.
   *
   * @param className The {@link renretia.platform.Platform} class name. Must also have a default constructor.
   */
  public void setClassName(String className) {
    try {
      // Attempt to get the platform from the Guice injector
      platform = (Platform) RenreTiaApplication.getInstance().getInjector().getInstance(Class.forName(className));
      this.className = className;
    } catch (ClassNotFoundException cnfe) {
      try {
        // Attempt to create a new instance
        platform = (Platform) Class.forName(className).newInstance();
      } catch (Exception e) {
        // On failure platform keeps its earlier value, possibly null, and execute then does
        // nothing.
        logger.error("Failed to load Platform class", e);
      }
    }
  }

  @Override
  public void setParent(JspTag parent) {
    super.setParent(parent);

    if (parent instanceof PlatformAware) {
      platformAwareParent = (PlatformAware) parent;
    }
  }

  /**
   * Set variable name to store Platform. Defaults to "platform".
   *
   * @param var The variable name.
   */
  public void setVar(String var) {
    this.var = var;
  }

  /**
   * Use a Platform configuration from the {@link renretia.conf.ConfiguredPlatformProvider}.
   *
   * @param conf The configuration name.
   */
  public void setConf(String conf) {
    // Depends on the injected provider being in place before this attribute is set. This replaces
    // any platform chosen earlier, dropping parameters already written to it.
    this.platform = platforms.get(conf);
    this.conf = conf;
  }

  /**
   * Set the Platform to use.
   *
   * @param platform {@link renretia.platform.Platform} instance.
   */
  public void setPlatform(Platform platform) {
    this.platform = platform;
  }

  /**
   * Set the friendly/display name of the Platform.
   *
   * @param displayName The Platform display name.
   */
  public void setName(String displayName) {
    // This and the setters below write into the current platform, so className, conf or platform
    // must be set before them, or they throw NullPointerException.
    this.platform.setName(displayName);
  }

  public void setDefaultFacets(String defaultFacets) {
    this.platform.setParameterValue("defaultFacets", defaultFacets);
  }

  public void setDefaultQuery(String defaultQuery) {
    this.platform.setParameterValue("defaultQuery", defaultQuery);
  }

  public void setHost(String host) {
    this.platform.setParameterValue("host", host);
  }

  public void setExpandQuery(boolean expandQuery) {
    this.platform.setParameterValue("expandQuery", expandQuery);
  }

  public void setSpellcheck(boolean spellcheck) {
    this.platform.setParameterValue("spellCheck", spellcheck);
  }

  public void setFileTypeField(String fileTypeFieldName) {
    this.platform.setParameterValue("fileTypeField", fileTypeFieldName);
  }

  public void setAutoCorrect(boolean autoCorrect) {
    this.platform.setParameterValue("autoCorrect", autoCorrect);
  }

  public void setResultIDField(String resultIDField) {
    this.platform.setParameterValue("resultIDField", resultIDField);
  }

  public void setPageLimit(long pageLimit) {
    this.platform.setParameterValue("pageLimit", pageLimit);
  }

  @Override
  public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
    // Any undeclared attribute becomes a platform parameter under its own name, and uri is
    // ignored. A value that is not Serializable throws ClassCastException.
    this.platform.setParameterValue(name, (Serializable) value);
  }
}
