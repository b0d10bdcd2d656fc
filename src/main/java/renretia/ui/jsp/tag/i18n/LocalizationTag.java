package renretia.ui.jsp.tag.i18n;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.ui.jsp.tag.AbstractTag;
import renretia.util.Localisation;

/**
 * A JSP tag library tag that load and prepare a {@link java.util.ResourceBundle}
 * for use in the JSP using the EL.
 * </br>
 * Loads the resource bundle for the tag's bundle name and locale in to the
 * JSP context. Logs a warning if no resource bundle could be loaded.
 *
 */
public class LocalizationTag extends AbstractTag {

  private static final Logger logger = LoggerFactory.getLogger(LocalizationTag.class);

  private String var = "vocabulary";

  public LocalizationTag() {
    super("localization", LocalizationTag.class);
  }

  @Override
  public void execute() throws JspException, IOException {
    ResourceBundle vocabulary = getBundle(getBundleName(), getLocale());
    // JspContext.setAttribute with a null value removes the attribute, so a failed load clears any
    // earlier value under var instead of leaving it in place.
    getJspContext().setAttribute(var, vocabulary);
    if (vocabulary == null) {
      logger.warn("Failed to load vocabulary for ResourceBundle [" + getBundleName() + "] and Locale [" + getLocale().toString() + "]");
    }
  }

  /**
   * Protected hook so subclasses can change how bundles are resolved; by default it delegates to
   * Localisation.
   */
  protected ResourceBundle getBundle(String bundleName, Locale locale) {
    return Localisation.getBundle(bundleName, locale);
  }

  /*
   *
   * Setters and Getters
   *
   */

  public void setVar(String var) {
    this.var = var;
  }

}
