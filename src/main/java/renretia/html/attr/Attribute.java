package renretia.html.attr;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTML attribute: a name and its values, written joined by spaces. An attribute without values
 * (only null ones given) is not written; an empty string is a value and is written.
 */
public class Attribute implements Cloneable {

    private final String name;
    private List<String> values = new ArrayList<String>();

    public Attribute(String name, String... values) {
        this.name = name;
        if (values != null) {
            for (String value : values) {
                add(value);
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The values joined by single spaces, or null when there are none.
     */
    public String getValue() {
        return values.isEmpty() ? null : String.join(" ", values);
    }

    /**
     * Adds a value; null is ignored.
     */
    public Attribute add(String value) {
        if (value != null) {
            values.add(value);
        }
        return this;
    }

    /**
     * A copy whose values can change without changing this attribute.
     */
    @Override
    public Attribute clone() {
        try {
            Attribute copy = (Attribute) super.clone();
            copy.values = new ArrayList<String>(values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The class attribute. Null and empty class names are skipped.
     */
    public static class Class extends Attribute {

        public Class(String... values) {
            super("class", values);
        }

        @Override
        public Attribute add(String value) {
            if (value != null && !value.isEmpty()) {
                super.add(value);
            }
            return this;
        }
    }

    /**
     * The title attribute.
     */
    public static class Title extends Attribute {

        public Title(String value) {
            super("title", value);
        }
    }
}
