package renretia.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A facet's filter: a value of the facet's field with its hit count. Equality and the filter
 * string are those of {@link Filter}; count and weight do not take part.
 */
public class FacetFilter extends Filter<Object> {

    private static final long serialVersionUID = 1L;

    private static final Comparator<FacetFilter> COUNT =
            (a, b) -> Long.compare(b.getCount(), a.getCount());

    private static final Comparator<FacetFilter> ALPHABETICAL = (a, b) -> String.CASE_INSENSITIVE_ORDER
            .compare(a.getValue() != null ? a.getValue().getDisplay() : "", b.getValue() != null ? b.getValue().getDisplay() : "");

    private long count;
    private int weight;
    private boolean moreRelatedFilters;
    private final List<FacetFilter> relatedFilters = new ArrayList<>();

    public FacetFilter() {
    }

    public FacetFilter(String field, Value<Object> value, long count) {
        super(field, value);
        this.count = count;
    }

    /**
     * Highest count first.
     */
    public static Comparator<FacetFilter> getCountComparator() {
        return COUNT;
    }

    /**
     * By display, ignoring case.
     */
    public static Comparator<FacetFilter> getAlphabeticalComparator() {
        return ALPHABETICAL;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * The child values of a hierarchical facet. The live list.
     */
    public List<FacetFilter> getRelatedFilters() {
        return relatedFilters;
    }

    public boolean hasRelatedFilters() {
        return !relatedFilters.isEmpty();
    }

    /**
     * True when the value has further children than those loaded.
     */
    public boolean hasMoreRelatedFilters() {
        return moreRelatedFilters;
    }

    /**
     * A copy with the count, weight and (copied) related filters.
     */
    @Override
    public FacetFilter copy() {
        FacetFilter copy = new FacetFilter();
        copyTo(copy);
        copy.count = count;
        copy.weight = weight;
        copy.moreRelatedFilters = moreRelatedFilters;
        for (FacetFilter related : relatedFilters) {
            copy.relatedFilters.add(related.copy());
        }
        return copy;
    }
}
