/*
 * Carries the data one field render works on: the query, an optional preset filter, the result
 * with its position and offset, the field and the owning field tag. All of these are fixed except
 * field and fieldTag.
 */
package renretia.ui.jsp.tag.html.field;

import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Result;
import renretia.ui.jsp.tag.FieldTag;

public class FieldPatternModel {
    private final Query query;
    /**
     * When non-null, FieldPattern uses this filter unchanged for its filter links instead of
     * building one from the value.
     */
    private final Filter filter;
    private final Result result;
    private final long resultPosition;
    private final long resultOffset;
    /**
     * Mutable because the FieldPattern constructor may fill it from the result or replace it with
     * a copy built from the separator.
     */
    private Field field;
    private FieldTag fieldTag;

    public FieldPatternModel(Query query, Filter filter, Result result, long resultPosition, long resultOffset, Field field, FieldTag fieldTag) {
        this.query = query;
        this.filter = filter;
        this.result = result;
        this.resultPosition = resultPosition;
        this.resultOffset = resultOffset;
        this.field = field;
        this.fieldTag = fieldTag;

    }

    public Query getQuery() {
        return query;
    }

    public Filter getFilter() {
        return filter;
    }

    public Result getResult() {
        return result;
    }

    public long getResultPosition() {
        return resultPosition;
    }

    public long getResultOffset() {
        return resultOffset;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public FieldTag getFieldTag() {
        return fieldTag;
    }

    public void setFieldTag(FieldTag fieldTag) {
        this.fieldTag = fieldTag;
    }
}
