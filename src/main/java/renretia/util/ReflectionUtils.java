package renretia.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers.
 */
public class ReflectionUtils {

    /**
     * The fields the class declares, of any visibility, followed (when inherited is true) by those
     * of each superclass up to Object.
     */
    public static List<Field> getDeclaredAndInheritedFields(Class<?> type, boolean inherited) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
            if (!inherited) {
                break;
            }
        }
        return fields;
    }
}
