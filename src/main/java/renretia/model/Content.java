package renretia.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One item loaded from a platform by its id, with its fields.
 */
public class Content implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public Content(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The live map of fields by name.
     */
    public Map<String, Field> getFields() {
        return fields;
    }
}
