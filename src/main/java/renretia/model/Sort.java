package renretia.model;

import java.io.Serializable;

/**
 * A sort on a field, in ascending or descending order.
 */
public class Sort implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Order {
        ASCENDING, DESCENDING
    }

    /**
     * The field of the default (relevance) sort.
     */
    public static final String DEFAULT_FIELD = "relevance";

    private String field;
    private Order order = Order.ASCENDING;

    public Sort(String field) {
        this.field = field;
    }

    public Sort(String field, Order order) {
        this.field = field;
        setOrder(order);
    }

    /**
     * A new default sort: relevance, best first. Adding it to a query leaves the query on its
     * default sort.
     */
    public static Sort getDefault() {
        return new Sort(DEFAULT_FIELD, Order.DESCENDING);
    }

    public String getField() {
        return field;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order != null ? order : Order.ASCENDING;
    }

    /**
     * The sort string, read back by {@link #parse}: the field, with a leading "-" when descending,
     * e.g. "title" or "-date".
     */
    @Override
    public String toString() {
        return (order == Order.DESCENDING ? "-" : "") + field;
    }

    /**
     * Reads a string written by {@link #toString()}.
     *
     * @return the sort, or null for a null or empty string
     */
    public static Sort parse(String s) {
        if (s == null || s.isEmpty() || s.equals("-")) {
            return null;
        }
        return s.startsWith("-") ? new Sort(s.substring(1), Order.DESCENDING) : new Sort(s, Order.ASCENDING);
    }
}
