package renretia.model.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named, titled group of values, e.g. the suggestions of one service.
 *
 * @param <T> the type of the values
 */
public class Group<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name = "";
    private final String title;
    private final List<T> values = new ArrayList<>();

    public Group(String name, String title) {
        setName(name);
        this.title = title;
    }

    /**
     * Never null: "" when unnamed.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public String getTitle() {
        return title;
    }

    /**
     * The live list of values.
     */
    public List<T> getValues() {
        return values;
    }
}
