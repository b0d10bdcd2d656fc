/*
 * Renders one search result as an li when a ResultListTag ancestor supplies its current item, or
 * as a div otherwise, adding "first" and "last" CSS classes from the item flags. Inside a list,
 * setParent copies the list's current item into this tag, and shouldRender then lets only one
 * ResultTag render per item, because open sets the list's resultRendered flag, which the list
 * clears before each item. Dynamic attributes become filters that decide which ResultTag renders
 * an item. Each field becomes a FieldTag, and related results become a nested ResultListTag when
 * the tag has no body.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.JspTag;

import renretia.html.attr.Attribute;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Result;
import renretia.model.Value;
import renretia.ui.jsp.util.CssClassAggregator;

/**
 * RenreTia Search Results Tag Library. Render a single search result or related
 * results (if the result has any).
 */
public class ResultTag extends AbstractTag implements DynamicAttributes {

    @BodyVariable private Result result;
    @BodyVariable private long position;
    @BodyVariable private long offset;
    @BodyVariable private boolean first;
    @BodyVariable private boolean last;

    /**
     * True only when a list ancestor supplied a current item with a result; open uses it to choose
     * li over div.
     */
    private boolean hasParent;
    private ResultListTag parent;
    private final List<Filter> filters = new ArrayList<Filter>();

    public ResultTag() {
        this("result", ResultTag.class);
    }

    public ResultTag(String defaultCssClass, Class context) {
        super(defaultCssClass, context);
    }

    @Override
    public boolean shouldRender() {
        if (result != null) {
            // Inside a list, a sibling ResultTag may already have rendered this item, and then
            // this one renders nothing. Filters combine with OR: one match is enough, and no
            // filters means any result renders.
            if (parent != null && !parent.isResultRendered()) {
                if (filters.size() > 0) {
                    for (Filter filter : filters) {
                        if (filter.matches(result)) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return true;
                }
            } else if (parent == null) {
                // With no list ancestor, any non-null result renders.
                return true;
            }
        }
        return false;
    }

    @Override
    public void open() throws JspException, IOException {
        if (parent != null) {
            // Sets the flag that later ResultTags for the same item check in shouldRender, so they
            // skip it.
            parent.setResultRendered(true);
        }
        CssClassAggregator css = getCssClassAggregator();
        if (first) {
            css.addCssClass("first");
        }
        if (last) {
            css.addCssClass("last");
        }
        container = custom(hasParent ? "li" : "div", cls(css.getAggregated()));
    }

    @Override
    public void html() throws JspException, IOException {
        for (Field field : result.getFields().values()) {
            addField(field);
        }
    }

    @Override
    public void close() throws JspException, IOException {
        // Related results are rendered automatically only when the tag has no body, as a nested
        // list with the extra class "related-result-list".
        if (getJspBody() == null && result.getRelated() != null && !result.getRelated().isEmpty()) {
            ResultListTag relatedResultsTag = new ResultListTag();
            relatedResultsTag.setAddCssClass("related-result-list");
            relatedResultsTag.setResults(result.getRelated());
            relatedResultsTag.invokeFrom(this);
        }
        container.close();
    }

    private void addField(Field field) throws JspException, IOException {
        FieldTag tag = new FieldTag();
        tag.setField(field);
        // The field's name is used as its label, placed to the left.
        tag.setLabel(field.getName());
        tag.setStyle("label-left");
        tag.invokeFrom(this);
    }

    @Override
    public void setParent(JspTag parent) {
        super.setParent(parent);
        if (parent != null && !(parent instanceof ResultListTag)) {
            // The direct parent may be another tag inside the list, so the nearest ResultListTag
            // ancestor is used instead.
            parent = findAncestorWithClass(this, ResultListTag.class);
        }
        if (parent != null && parent instanceof ResultListTag) {
            this.parent = (ResultListTag) parent;
            // When the list has no current item, values set directly stay as they are and
            // hasParent stays false.
            if (this.parent.getCurrentItem() != null && this.parent.getCurrentItem().result != null) {
                result = this.parent.getCurrentItem().result;
                first = this.parent.getCurrentItem().first;
                last = this.parent.getCurrentItem().last;
                position = this.parent.getCurrentItem().position;
                offset = this.parent.getCurrentItem().offset;
                hasParent = true;
            }
        }
    }

    /**
     * The result object for this tag.
     *
     * @return the result object to render
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
        // The namespace is ignored. For example, type="news" adds a filter on the field type with
        // the value "news".
        filters.add(new Filter(name, new Value(value)));
    }
}
