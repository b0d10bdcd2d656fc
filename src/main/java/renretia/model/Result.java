package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A search hit: its fields by name, in order, and any related (nested) results.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final List<Result> related = new ArrayList<>();

    /**
     * The live map of fields by name.
     */
    public Map<String, Field> getFields() {
        return fields;
    }

    /**
     * The live list of related results. Never null.
     */
    public List<Result> getRelated() {
        return related;
    }
}
