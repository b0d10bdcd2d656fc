/*
 * Builds a facet heading: open creates an h3 with class facet-title, and html fills it with an
 * optional expand-collapse span plus the localized display name.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class FacetHeaderTag extends AbstractTag {

    private boolean collapsible;
    private String displayName;

    public FacetHeaderTag() {
        super(FacetHeaderTag.class);
    }

    @Override
    public void open() throws JspException, IOException {
        container = h3(cls("facet-title"));
    }

    @Override
    public void html() throws JspException, IOException {

        if (displayName != null && displayName.length() > 0) {
            // The expand-collapse span comes before the text only when collapsible is set;
            // otherwise() is given no alternative content.
            container.append(when(collapsible).use(span(cls("expand-collapse")).close()).otherwise(), text(getLocalizer().getLocalized(displayName)));
        }
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
