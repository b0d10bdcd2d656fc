package renretia.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A store of named, typed parameters, e.g. the settings of a platform, service or facet. The
 * typed getters convert the stored value (a String is parsed).
 */
public class Parameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Parameter> parameters = new LinkedHashMap<>();

    /**
     * Declares a parameter, replacing one of the same name.
     */
    public void setParameter(Parameter parameter) {
        parameters.put(parameter.getName(), parameter);
    }

    public void setParameterValue(String name, Serializable value) {
        Parameter parameter = parameters.get(name);
        if (parameter == null) {
            setParameter(new Parameter(name, value));
        } else {
            parameter.setValue(value);
        }
    }

    /**
     * @return the value, or null when the parameter is absent or has no value
     */
    public Serializable getParameterValue(String name) {
        Parameter parameter = parameters.get(name);
        return parameter != null ? parameter.getValue() : null;
    }

    /**
     * True when the parameter exists and has a value.
     */
    public boolean hasParameter(String name) {
        return getParameterValue(name) != null;
    }

    public String getParameterStringValue(String name) {
        Serializable value = getParameterValue(name);
        return value != null ? value.toString() : null;
    }

    /**
     * False when absent; a String is true when it is "true", ignoring case.
     */
    public boolean getParameterBooleanValue(String name) {
        Serializable value = getParameterValue(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /**
     * 0 when absent.
     *
     * @throws NumberFormatException when the value is not a number
     */
    public int getParameterIntegerValue(String name) {
        Serializable value = getParameterValue(name);
        if (value instanceof Number) {
            return (int) ((Number) value).longValue();
        }
        return value != null ? (int) Long.parseLong(value.toString().trim()) : 0;
    }
}
