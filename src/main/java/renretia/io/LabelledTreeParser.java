package renretia.io;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parses a document into a labelled tree: nested insertion-ordered maps keyed by label, a list where a
 * label repeats, and leaves that pass through {@link #wrap(String, String, Object)}.
 */
public abstract class LabelledTreeParser {

    private final String separator;

    protected LabelledTreeParser() {
        this(".");
    }

    protected LabelledTreeParser(String separator) {
        this.separator = separator;
    }

    public abstract Object parse(InputStream in) throws Exception;

    /**
     * Turns a leaf into the object stored in the tree.
     * @param path the labels from the root to the leaf, joined by the separator
     * @param name the label of the leaf
     * @param value the leaf value (may be null)
     */
    protected Object wrap(String path, String name, Object value) {
        return value;
    }

    protected String path(String parent, String name) {
        return parent.isEmpty() ? name : parent + separator + name;
    }

    /** Adds a child under its label; a label seen before collects its values in a list. */
    @SuppressWarnings("unchecked")
    protected static void add(Map<String, Object> map, String name, Object value) {
        if (!map.containsKey(name)) {
            map.put(name, value);
            return;
        }
        Object existing = map.get(name);
        if (existing instanceof Repeated) {
            ((List<Object>) existing).add(value);
        } else {
            List<Object> list = new Repeated();
            list.add(existing);
            list.add(value);
            map.put(name, list);
        }
    }

    /** The list made for a repeated label, told apart from a list value. */
    private static class Repeated extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }
}
