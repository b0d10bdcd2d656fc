package renretia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects map entries by a comma-separated list of names from a tag attribute. Names are
 * trimmed, anything from "=" on is ignored (so "id=Label" selects "id"), and "*" selects every
 * entry in map order. Names not in the map are skipped; a null list selects nothing.
 */
public class AttributeUtils {

    public static final String ALL = "*";
    public static final String SEPARATOR = ",";
    public static final String LABEL_SEPARATOR = "=";

    /**
     * @return a new mutable map of the selected entries, in the order of the names
     */
    public Map<String, String[]> namedFromArrayBackedMap(String names, Map<String, String[]> map) {
        Map<String, String[]> selected = new LinkedHashMap<>();
        for (String name : select(names, map)) {
            selected.put(name, map.get(name));
        }
        return selected;
    }

    /**
     * @return the values of the selected collections, flattened in the order of the names
     */
    public <T> List<T> namedFromMap(String names, Map<String, Collection<T>> map) {
        List<T> selected = new ArrayList<>();
        for (String name : select(names, map)) {
            if (map.get(name) != null) {
                selected.addAll(map.get(name));
            }
        }
        return selected;
    }

    /**
     * @return the selected values, in the order of the names
     */
    public <T> List<T> namedListFromCollection(String names, Map<String, T> map) {
        List<T> selected = new ArrayList<>();
        for (String name : select(names, map)) {
            selected.add(map.get(name));
        }
        return selected;
    }

    private List<String> select(String names, Map<String, ?> map) {
        List<String> selected = new ArrayList<>();
        if (names == null || map == null) {
            return selected;
        }
        for (String name : names.split(SEPARATOR)) {
            int label = name.indexOf(LABEL_SEPARATOR);
            name = (label >= 0 ? name.substring(0, label) : name).trim();
            if (name.equals(ALL)) {
                for (String key : map.keySet()) {
                    if (!selected.contains(key)) {
                        selected.add(key);
                    }
                }
            } else if (map.containsKey(name) && !selected.contains(name)) {
                selected.add(name);
            }
        }
        return selected;
    }
}
