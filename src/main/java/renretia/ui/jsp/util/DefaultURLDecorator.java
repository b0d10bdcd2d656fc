/*
 * Leaves every URL unchanged and adds no container attributes, so it acts as a pass-through
 * decorator.
 */
package renretia.ui.jsp.util;

import javax.servlet.http.HttpServletRequest;

import renretia.html.attr.Attribute;
import renretia.model.Result;
import renretia.ui.jsp.tag.FieldTag;

/**
 * The Class DefaultURLDecorator.
 */
public class DefaultURLDecorator implements URLDecorator {

    @Override
    public String rewrite(String url, HttpServletRequest request, FieldTag tag) {
        return url;
    }

    @Override
    public String rewrite(String url, Result result, long position, long count, HttpServletRequest request, FieldTag tag) {
        return url;
    }

    /**
     * Returns a fresh empty array rather than null, so callers can iterate the result directly.
     */
    @Override
    public Attribute[] getContainerAttributes(String url, Result result, long position, long count) {
        return new Attribute[0];
    }
}
