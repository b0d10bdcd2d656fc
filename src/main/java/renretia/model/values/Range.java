package renretia.model.values;

import java.io.Serializable;

import renretia.model.Value;

/**
 * A range between two bounds, either of which may be empty (open-ended).
 */
public class Range implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Separates the bounds in the string form, e.g. "2020-01-01T00:00:00 - 2021-01-01T00:00:00".
     */
    public static final String SEPARATOR = " - ";

    private final Object from;
    private final Object to;

    public Range(Object from, Object to) {
        this.from = from;
        this.to = to;
    }

    public Object getFrom() {
        return from;
    }

    public Object getTo() {
        return to;
    }

    public boolean isFromEmpty() {
        return isEmpty(from);
    }

    public boolean isToEmpty() {
        return isEmpty(to);
    }

    private static boolean isEmpty(Object bound) {
        return bound == null || bound.toString().trim().isEmpty();
    }

    private static String boundToString(Object bound) {
        return isEmpty(bound) ? "" : new Value<>(bound).getActualAsString();
    }

    /**
     * "from - to", an empty bound written as "" (so "from - " and " - to" for open ranges).
     */
    @Override
    public String toString() {
        return boundToString(from) + SEPARATOR + boundToString(to);
    }
}
