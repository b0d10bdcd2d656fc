package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A facet of a response: the values of a field with their counts.
 */
public class Facet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String field;
    private String displayName;
    private final List<FacetFilter> filters = new ArrayList<>();
    private final Parameters parameters = new Parameters();

    /**
     * @param id    the name pages use and the key in {@link Response#getFacets()}
     * @param field the field the facet's filters apply to
     */
    public Facet(String id, String field) {
        this.id = id;
        this.field = field;
    }

    public String getId() {
        return id;
    }

    public String getField() {
        return field;
    }

    /**
     * The display name if set, else the id (else the field, else ""). Never null.
     */
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;
        }
        return id != null ? id : field != null ? field : "";
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The live list of filters.
     */
    public List<FacetFilter> getFilters() {
        return filters;
    }

    /**
     * Options of the facet, e.g. "type", "shallow", "recursive", "count-minimum". Never null.
     */
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * The largest filter count, 0 when there are none.
     */
    public long getMaxCount() {
        long max = 0;
        for (FacetFilter filter : filters) {
            max = Math.max(max, filter.getCount());
        }
        return max;
    }

    public boolean hasFilter(Object value) {
        return getFilter(value) != null;
    }

    /**
     * The filter whose value has the string form of the given value (a Value, or any actual).
     *
     * @return the filter, or null when there is none
     */
    public FacetFilter getFilter(Object value) {
        String wanted = (value instanceof Value ? (Value<?>) value : new Value<>(value)).getActualAsString();
        for (FacetFilter filter : filters) {
            if (filter.getValue() != null && filter.getValue().getActualAsString().equals(wanted)) {
                return filter;
            }
        }
        return null;
    }
}
