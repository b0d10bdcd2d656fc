/*
 * Declares how hrefs are rewritten, either for a field tag alone or per result with its position
 * and absolute position, and which attributes a result's container gets.
 */
package renretia.ui.jsp.util;

import javax.servlet.http.HttpServletRequest;

import renretia.html.attr.Attribute;
import renretia.model.Result;
import renretia.ui.jsp.tag.FieldTag;

public interface URLDecorator {
    String rewrite(String href, HttpServletRequest servletRequest, final FieldTag fieldTag);

    String rewrite(String referent, Result result, long position,
                   long absolutePosition, HttpServletRequest servletRequest, FieldTag fieldTag);

    Attribute[] getContainerAttributes(String ref, Result result, long position,
                                       long absolutePosition);

}
