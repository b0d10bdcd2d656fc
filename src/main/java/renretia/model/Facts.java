package renretia.model;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Named facts a response carries besides its results, e.g. a hit count worked out by another
 * search. Each name has a list of values.
 */
public class Facts extends LinkedHashMap<String, List<Object>> {

    private static final long serialVersionUID = 1L;

    /**
     * True when the name has at least one non-null value.
     */
    public boolean hasValue(String name) {
        return getFirst(name) != null;
    }

    /**
     * @return the first value of the name, or null
     */
    public Object getFirst(String name) {
        List<Object> values = get(name);
        if (values != null) {
            for (Object value : values) {
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
