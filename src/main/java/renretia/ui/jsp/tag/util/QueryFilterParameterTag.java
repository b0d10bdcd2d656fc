/*
 * Turns a tag's name and value into filters on the final query of an enclosing query tag, which
 * the parent class sets as the target. When that target is set, execution hands the name and value
 * here. A List value yields one filter per element, and each filter shares the field name and the
 * optional, hidden and exclude flags set on the tag.
 */
package renretia.ui.jsp.tag.util;

import java.util.List;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Value;

/**
 * The Class QueryFilterParameterTag.
 */
public class QueryFilterParameterTag extends QueryParameterTag {

    /**
     * Stays NONE until setOptional matches a known mode.
     */
    private Filter.Optional optional = Filter.Optional.NONE;

    private boolean hidden;

    private boolean exclude;


    @Override
    public void setParameter(String name, Object value, Query query) {
        // For example, a list of three terms adds three filters on the same field.
        if (value instanceof List) {
            List list = (List) value;
            for (Object el : list) {
                addFilter(query, name, el);
            }
        } else {
            addFilter(query, name, value);
        }
    }

    private void addFilter(Query query, String name, Object value) {
        Filter filter = new Filter();
        filter.setField(name);
        // A value that is already a Value is used as is, and anything else is wrapped.
        if (value instanceof Value) {
            filter.setValue((Value) value);
        } else {
            filter.setValue(new Value(value));
        }
        filter.setOptional(optional);
        filter.setHidden(hidden);
        filter.setExclude(exclude);
        query.addFilter(filter);
    }

    public void setOptional(String opt) {
        // Matching ignores case, so "Field" selects FIELD, and any other string resets to NONE.
        if (opt.equalsIgnoreCase("field")) {
            optional = Filter.Optional.FIELD;
        } else if (opt.equalsIgnoreCase("value")) {
            optional = Filter.Optional.VALUE;
        } else {
            optional = Filter.Optional.NONE;
        }
    }

    public void setField(String field) {
        super.setName(field);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }
}
