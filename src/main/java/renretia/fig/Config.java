package renretia.fig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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

    public String name() {
        return name;
    }

    public synchronized Config set(String key, String value) {
        values.put(key, new Value(key, value));
        return this;
    }

    public synchronized boolean has(String key) {
        return values.containsKey(key);
    }

    /** The value under the key, or null. */
    public synchronized Value value(String key) {
        return values.get(key);
    }

    /** The direct values of this node. */
    public synchronized Collection<Value> values() {
        return Collections.unmodifiableList(new ArrayList<Value>(values.values()));
    }

    /** The values of this node and, under dotted labels, of its sections. */
    public Map<String, Value> map() {
        return map(true);
    }

    /**
     * The values by label.
     * @param nested also add the values of the sections below, labelled "section.label"
     */
    public synchronized Map<String, Value> map(boolean nested) {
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
    public synchronized Config child(String name) {
        return children.get(name);
    }

    /** The child section, created when absent. */
    public synchronized Config addChild(String name) {
        Config child = children.get(name);
        if (child == null) {
            child = new Config(name);
            children.put(name, child);
        }
        return child;
    }

    public synchronized Collection<Config> children() {
        return Collections.unmodifiableList(new ArrayList<Config>(children.values()));
    }

    @Override public String toString() {
        return name + map(true);
    }
}
