/*
 * Base for JSP tags that can wrap their output in an optional title block. execute builds that
 * block, then runs open, prepare and close around the tag's content. prepare either invokes the
 * JSP body with this tag's @BodyVariable fields set as page attributes or calls html. CSS classes
 * come from cssClass, defaultCssClass, the added classes and style, all combined by
 * CssClassAggregator.
 */
package renretia.ui.jsp.tag;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Fig;
import renretia.html.ContainerTag;
import renretia.html.Content;
import renretia.html.attr.Attribute;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.ui.jsp.util.JSPQueryFactory;
import renretia.ui.jsp.util.style.Style;
import renretia.util.LocalizerImpl;
import renretia.util.ReflectionUtils;
import renretia.util.html.Localizer;

public abstract class AbstractTag extends TagSupport {

  private static final Logger logger = LoggerFactory.getLogger(AbstractTag.class);

  protected String cssClass;
  /**
   * Used by getFinalCssClass whenever cssClass is null or blank.
   */
  protected String defaultCssClass;
  protected String addCssClass;
  protected String addDynamicCssClass;
  protected String style;
  protected String bundleName;
  /**
   * When set, all body variables are exposed as one map under this name instead of one attribute
   * each.
   */
  protected String bodyVariableName;
  protected boolean displayTitle;
  protected String title;
  protected String titleUrl;
  protected String description;
  /**
   * Closed by close() when non-null; subclasses assign it.
   */
  protected ContainerTag container;
  /**
   * When false, execute skips the title block and the open and close calls, but still calls
   * prepare.
   */
  protected boolean html = true;
  protected String titleElement = "h3";
  /**
   * Together with a non-null JSP body, this decides whether prepare invokes the body or calls
   * html.
   */
  protected boolean invokeBody;

  @Inject protected Fig fig;
  @Inject protected JSPQueryFactory queryFactory;

  protected AbstractTag(final Class context) {
    this(null, context);
  }

  protected AbstractTag(final String defaultCssClass, final Class context) {
    this(defaultCssClass, context, true);
  }

  protected AbstractTag(final String defaultCssClass, final Class context, final boolean displayTitle) {
    this(defaultCssClass, context, displayTitle, true);
  }

  protected AbstractTag(final String defaultCssClass, final Class context, final boolean displayTitle, final boolean invokeBody) {
    super(context);
    this.defaultCssClass = defaultCssClass;
    this.displayTitle = displayTitle;
    this.invokeBody = invokeBody;
  }

  public String getBundleName() {
    return bundleName;
  }

  public void setBundleName(final String bundleName) {
    this.bundleName = bundleName;
  }

  /**
   * Replaces a blank cssClass with the default and stores it, so "  " becomes defaultCssClass from
   * then on.
   */
  protected String getFinalCssClass() {

    if (cssClass == null || cssClass.trim().length() == 0) {
      cssClass = defaultCssClass;
    }

    return cssClass;
  }

  public String getCssClass() {
    return cssClass;
  }

  public void setCssClass(final String cssClass) {
    this.cssClass = cssClass;
  }

  public String getAddCssClass() {
    return addCssClass;
  }

  public void setAddCssClass(final String addCssClass) {
    this.addCssClass = addCssClass;
  }

  public String getAddDynamicCssClass() {
    return addDynamicCssClass;
  }

  public void setAddDynamicCssClass(final String addDynamicCssClass) {
    // The value is formatted as a CSS name when it is set, not when it is read.
    this.addDynamicCssClass = getFormatter().formatAsCssName(addDynamicCssClass);
  }

  public void setStyle(final String style) {
    this.style = style;
  }

  protected Localizer getLocalizer() {
    // A new Localizer is built on each call from the tag's locale, bundle name and Fig.
    return new LocalizerImpl(getLocale(), getBundleName(), fig);
  }

  protected CssClassAggregator getCssClassAggregator() {
    return new CssClassAggregator(getFinalCssClass(), getAddCssClass(), getAddDynamicCssClass(), Style.from(style));
  }

  public String getBodyVariableName() {
    return bodyVariableName;
  }

  public void setBodyVariableName(final String bodyVariableName) {
    this.bodyVariableName = bodyVariableName;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public void setTitleElement(final String titleElement) {
    this.titleElement = titleElement;
  }

  public void setTitleUrl(final String titleUrl) {
    this.titleUrl = titleUrl;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public boolean isHtml() {
    return html;
  }

  public void setHtml(final boolean html) {
    this.html = html;
  }

  /**
   * Get the fields that have been annotated as <code>BodyVariable</code> and are therefore to be made available in the JSP
   *
   * @param obj
   * @return
   */
  protected Map<String, Object> getVariables(final Object obj) {

    final Map<String, Object> variables = new HashMap<String, Object>();

    // Inherited fields are included, so annotated fields in superclasses are exposed as well.
    for (Field field : ReflectionUtils.getDeclaredAndInheritedFields(obj.getClass(), true)) {

      // This makes private fields readable; field.get would otherwise fail with
      // IllegalAccessException.
      field.setAccessible(true);

      if (field.isAnnotationPresent(BodyVariable.class)) {

        BodyVariable variable = field.getAnnotation(BodyVariable.class);
        String name = field.getName();

        // An empty var, which is the annotation's default, keeps the field name; if two fields
        // give the same name, the one read later replaces the earlier one in the map.
        if (variable.var() != null && !variable.var().equals("")) {
          name = variable.var();
        }

        try {
          variables.put(name, field.get(obj));
        } catch (IllegalAccessException e) {
          logger.error("Failed to set variables", e);
        }
      }
    }

    return variables;
  }

  protected void setVariables(final Object obj) throws JspException, IOException {

    Map<String, Object> variables = getVariables(obj);

    // Attributes are set before the body runs so that its expressions can read them.
    if (bodyVariableName != null) {
      getJspContext().setAttribute(bodyVariableName, variables);
    } else {
      for (Map.Entry<String, Object> var : variables.entrySet()) {
        getJspContext().setAttribute(var.getKey(), var.getValue());
      }
    }

    if (getJspBody() != null && invokeBody) {
      getJspBody().invoke(null);
    }

    // The same names are removed once the body is done, so the values do not stay visible after
    // this tag.
    if (bodyVariableName != null) {
      getJspContext().removeAttribute(bodyVariableName);
    } else {
      for (String key : variables.keySet()) {
        getJspContext().removeAttribute(key);
      }
    }

  }

  @Override
  public void execute() throws JspException, IOException {

    ContainerTag titleContainerDiv = null;

    // The title block is built only for HTML output with displayTitle on and a non-empty title.
    if (html && displayTitle && title != null && title.length() > 0) {

      CssClassAggregator cssClassAggregator = getCssClassAggregator();

      Attribute.Class titleContainerClass = cls();
      // For a final class of "results", the container gets the class "results-container" plus any
      // added classes.
      titleContainerClass.add(cssClassAggregator.getCssClass() + "-container");
      if (cssClassAggregator.hasAddedCssClasses()) {
        titleContainerClass.add(cssClassAggregator.getAggregatedAddedCssClasses());
      }

      // The title uses titleElement ("h3" by default), linked when titleUrl is non-empty, and a
      // description paragraph is added only when description is non-empty.
      titleContainerDiv = div(titleContainerClass).append(
          custom(titleElement, cls("title")).with(
              when(titleUrl != null && titleUrl.length() > 0).use(
                  a(href(titleUrl)).with(text(title))
              ).otherwise(
                  text(title)
              )
          ),
          when(description != null && description.length() > 0).use(
              p(cls("description")).with(description)
          ).otherwise(
          )
      );

    }

    if (html) {
      open();
    }

    prepare(getJspContext().getOut());

    if (html) {
      close();
    }

    // The title container is closed last, after the content and its own close.
    if (titleContainerDiv != null) {
      titleContainerDiv.close();
    }

  }

  /**
   * A hook for subclasses; it does nothing by default.
   */
  public void open() throws JspException, IOException {
  }

  public void prepare(final Writer writer) throws JspException, IOException {

    // Like AbstractListTag.render, but this exposes the tag's own annotated fields instead of an
    // item's.
    if (getJspBody() != null && invokeBody) {
      setVariables(this);
    } else {
      html(writer);
    }

  }

  public void html() throws JspException, IOException {
  }

  /**
   * By default the writer is ignored and the call goes to the no-argument html.
   */
  public void html(final Writer writer) throws JspException, IOException {
    html();
  }

  public void close() throws JspException, IOException {
    if (container != null) {
      container.close();
    }
  }

  /**
   * Only null and "" count as empty here; whitespace does not, unlike the check in
   * getFinalCssClass.
   */
  protected boolean isEmpty(final String s) {
    return s == null || s.length() == 0;
  }

}
