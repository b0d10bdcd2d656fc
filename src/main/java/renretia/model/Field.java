package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named field of a result, with one or more values.
 */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<Value<Serializable>> values = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public Field(String name, Value<?>... values) {
        this.name = name;
        if (values != null) {
            for (Value<?> value : values) {
                if (value != null) {
                    this.values.add((Value<Serializable>) value);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The first value, or null when there is none.
     */
    public Value<Serializable> getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * The live list of values.
     */
    public List<Value<Serializable>> getValues() {
        return values;
    }

    public boolean hasValue() {
        return !values.isEmpty();
    }

    public boolean isMultiValued() {
        return values.size() > 1;
    }
}
