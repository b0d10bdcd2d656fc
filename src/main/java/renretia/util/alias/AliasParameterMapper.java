package renretia.util.alias;

import java.util.LinkedHashMap;
import java.util.Map;

import renretia.platform.Platform;
import renretia.util.KeyValuePair;
import renretia.util.query.ParameterUtils;

/**
 * Maps parameter and field names to and from the aliases a platform defines in its parameter
 * "aliases": comma-separated "name=alias" pairs, e.g. "dc_title=title,dc_creator=author". Names
 * without an alias come back unchanged.
 */
public class AliasParameterMapper {

    public static final String ALIASES_PARAMETER = "aliases";

    public enum Direction {
        /** name to alias */
        TO_ALIASED,
        /** alias to name */
        FROM_ALIASED
    }

    private final Map<String, String> mapping = new LinkedHashMap<>();

    public AliasParameterMapper(Platform platform, Direction direction) {
        String aliases = platform != null ? platform.getParameterStringValue(ALIASES_PARAMETER) : null;
        if (aliases != null) {
            for (String s : aliases.split(",")) {
                KeyValuePair<String, String> pair = ParameterUtils.parseKeyValue(s);
                if (pair != null && !pair.getValue().isEmpty()) {
                    if (direction == Direction.TO_ALIASED) {
                        mapping.put(pair.getKey(), pair.getValue());
                    } else {
                        mapping.put(pair.getValue(), pair.getKey());
                    }
                }
            }
        }
    }

    public String map(String value) {
        return mapping.getOrDefault(value, value);
    }
}
