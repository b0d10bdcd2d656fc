/*
 * A JSP simple tag that accepts any attribute through DynamicAttributes; both of its methods do
 * nothing, so it writes no output and keeps no values.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class AttributesTag extends SimpleTagSupport implements DynamicAttributes {

  @Override
  public void doTag() throws JspException, IOException {

  }

  @Override
  public void setDynamicAttribute(final String uri, final String localName, final Object value) throws JspException {

  }

}
