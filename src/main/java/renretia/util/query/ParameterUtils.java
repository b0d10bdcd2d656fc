package renretia.util.query;

import renretia.util.KeyValuePair;

/**
 * Helpers for "key=value" parameter strings.
 */
public class ParameterUtils {

    public static final String KEY_VALUE_SEPARATOR = "=";

    /**
     * Splits "key=value" at the first "=" and trims both sides, so "a = b=c" gives (a, "b=c").
     *
     * @return the pair, or null for null, for text without "=" and for an empty key
     */
    public static KeyValuePair<String, String> parseKeyValue(String s) {
        if (s == null) {
            return null;
        }
        int idx = s.indexOf(KEY_VALUE_SEPARATOR);
        if (idx < 0) {
            return null;
        }
        String key = s.substring(0, idx).trim();
        if (key.isEmpty()) {
            return null;
        }
        return new KeyValuePair<>(key, s.substring(idx + KEY_VALUE_SEPARATOR.length()).trim());
    }
}
