package renretia.fig;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One named node of the configuration tree: labelled values and named child sections.
 */
public class Config {

    private final String name;
    private final Map<String, Value> values = new LinkedHashMap<String, Value>();
    private final Map<String, Config> children = new LinkedHashMap<String, Config>();

    public Config(String name) {
        this.name = name;
    }

    public Config set(String key, String value) {
        values.put(key, new Value(key, value));
        return this;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    /** The value under the key, or null. */
    public Value value(String key) {
        return values.get(key);
    }

    /** The direct values of this node. */
    public Collection<Value> values() {
        return values.values();
    }

    /** The values of this node and, under dotted labels, of its sections. */
    public Map<String, Value> map() {
        return map(true);
    }

    /**
     * The values by label.
     * @param nested also add the values of the sections below, labelled "section.label"
     */
    public Map<String, Value> map(boolean nested) {
        Map<String, Value> map = new LinkedHashMap<String, Value>(values);
        if (nested) {
            for (Config child : children.values()) {
                for (Map.Entry<String, Value> e : child.map(true).entrySet()) {
                    map.put(child.name + "." + e.getKey(), e.getValue());
                }
            }
        }
        return map;
    }

    /** The child section, or null. */
    public Config child(String name) {
        return children.get(name);
    }

    /** The child section, created when absent. */
    public Config addChild(String name) {
        return children.computeIfAbsent(name, Config::new);
    }
}
