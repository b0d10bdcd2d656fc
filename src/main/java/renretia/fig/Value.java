package renretia.fig;

/**
 * One configuration value and the label it sits under.
 */
public class Value {

    private final String label;
    private final String value;

    public Value(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String label() {
        return label;
    }

    public String as_string() {
        return value;
    }

    public boolean as_boolean() {
        return Boolean.parseBoolean(value.trim());
    }

    /** The value as a number; 0 when it is not one. */
    public int as_int() {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
