package renretia.util;

import java.util.ArrayList;
import java.util.List;

import renretia.model.Field;
import renretia.model.Value;

/**
 * Helpers for result fields.
 */
public class FieldUtils {

    /**
     * A field with the same name whose values are the parts of each value's text split on the
     * literal separator, trimmed, empty parts left out. E.g. "a; b;;c" on ";" gives a, b, c.
     */
    public static Field fromField(Field field, String separator) {
        List<Value<String>> values = new ArrayList<>();
        for (Value<?> value : field.getValues()) {
            for (String part : org.apache.commons.lang3.StringUtils.splitByWholeSeparator(value.getActualAsString(), separator)) {
                if (!part.trim().isEmpty()) {
                    values.add(new Value<>(part.trim()));
                }
            }
        }
        return new Field(field.getName(), values.toArray(new Value[0]));
    }
}
