/*
 * Holds one named setting: the name is fixed at construction, while the value stays mutable and is
 * null when built with the name alone.
 */
package renretia.model;

import java.io.Serializable;

/**
 * A named parameter with an optional value.
 */
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * Parameters.hasParameter reports false while this is null.
     */
    private Serializable value;

    public Parameter(String name) {
        this.name = name;
    }

    public Parameter(String name, Serializable value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }
}
