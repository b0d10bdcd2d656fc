/*
 * Shows content only when there are no search results, judged from an enclosing ResultListTag.
 * setParent takes the direct parent or the nearest such ancestor, marks the tag as inside a list,
 * and records whether that list has any results. Inside a list the content is wrapped in an li.
 * Outside one no element is added, and hasResults stays false, so the tag always renders.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;

/**
 * Represents content that should be displayed whenever no search results
 * are to be found.
 *
 */
public class NoResultsTag extends AbstractTag{

    private boolean hasResults;
    private boolean inList;

    public NoResultsTag() {
        super("no-results", NoResultsTag.class);
    }

    @Override
    public boolean shouldRender() {
        return !hasResults;
    }

    @Override
    public void open() throws JspException, IOException {
        if (inList) {
            container = li();
        }
    }

    @Override
    public void close() throws JspException, IOException {
        if (inList) {
            container.close();
        }
    }

    @Override
    public void setParent(JspTag parent) {
        super.setParent(parent);
        if (parent != null && !(parent instanceof ResultListTag)) {
            parent = findAncestorWithClass(this,ResultListTag.class);
        }
        if (parent != null && parent instanceof ResultListTag) {
            ResultListTag resultListTag = (ResultListTag) parent;
            inList = true;
            if (resultListTag.getResults() != null && resultListTag.getResults().size() > 0) {
                hasResults = true;
            }
        }
    }

}
