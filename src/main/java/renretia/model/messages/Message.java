package renretia.model.messages;

import java.io.Serializable;

/**
 * A message on a response: a type (a category such as "error"), a display label and a payload.
 *
 * @param <T> the type of the payload
 */
public class Message<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String label;
    private T value;

    public Message() {
    }

    public Message(String type, String label, T value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return type + ": " + label;
    }
}
