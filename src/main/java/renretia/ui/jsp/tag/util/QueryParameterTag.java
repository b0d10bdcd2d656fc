package renretia.ui.jsp.tag.util;

import com.google.inject.Inject;

import javax.servlet.jsp.tagext.JspTag;

import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.ui.jsp.tag.platform.QueryTag;

/**
 * The Class QueryParameterTag targets the final Query of an
 * enclosing Query tag. If no Query tag is the direct parent
 * of this tag, no target is set.
 */
@SuppressWarnings("serial")
public class QueryParameterTag extends ParameterTag<Query> {

    private boolean override;

    @Inject
    private QueryFactory queryFactory;


    /**
     * Does nothing here. Subclasses such as QueryFilterParameterTag decide how a parameter changes
     * the query.
     */
    @Override
    public void setParameter(String name, Object value, Query query) {
    }

    @Override
    public void setParent(JspTag parent) {
        super.setParent(parent);
        // Only a direct QueryTag parent supplies the target. Otherwise the target stays unset and
        // execute does nothing.
        if (parent instanceof QueryTag) {
            setTarget(((QueryTag) parent).getFinalQuery());
        }
    }
}
