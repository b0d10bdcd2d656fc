/*
 * Reads a JSON stream with Jackson and converts it recursively: objects become insertion-ordered
 * maps, arrays become lists, and each scalar or null becomes whatever wrap returns for it, given
 * its separator-joined key path and key name.
 */
package renretia.io;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Parses JSON into a labelled tree: objects become maps, arrays lists, and every scalar goes through
 * {@link #wrap(String, String, Object)} with its label path.
 */
public class JsonParser extends LabelledTreeParser {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JsonParser() {
    }

    public JsonParser(String separator) {
        super(separator);
    }

    @Override public Object parse(InputStream in) throws Exception {
        // The root starts with an empty path and name, so a top-level key "a" gets the path "a"
        // rather than ".a".
        return convert(MAPPER.readTree(in), "", "");
    }

    protected Object convert(JsonNode node, String path, String name) {
        if (node == null || node.isMissingNode() || node.isNull()) {
            return wrap(path, name, null);
        }
        if (node.isObject()) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> e = fields.next();
                map.put(e.getKey(), convert(e.getValue(), path(path, e.getKey()), e.getKey()));
            }
            return map;
        }
        if (node.isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonNode item : node) {
                // Array items reuse the array's path and name, so in {"a":[1,2]} both numbers are
                // wrapped with path "a" and name "a".
                list.add(convert(item, path, name));
            }
            return list;
        }
        if (node.isBoolean()) return wrap(path, name, node.booleanValue());
        if (node.isNumber()) return wrap(path, name, node.numberValue());
        // Strings and any remaining node kinds reach wrap as their text.
        return wrap(path, name, node.asText());
    }
}
