package renretia.fig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.annotation.Configure;
import renretia.fig.loader.Loader;

/**
 * Configuration access: sections by path, and filling of {@link Configure} fields.
 */
public class Fig {

    private static final Logger logger = LoggerFactory.getLogger(Fig.class);

    private static final Map<List<Loader>, Fig> instances = new ConcurrentHashMap<List<Loader>, Fig>();

    private final Config root;

    protected Fig(Config root) {
        this.root = root;
    }

    /**
     * The configuration read from the loaders, in order (later ones override earlier values). The same
     * loaders give the same instance. A loader that fails is logged and skipped.
     */
    public static Fig getInstance(Loader... loaders) {
        return instances.computeIfAbsent(Arrays.asList(loaders), key -> {
            Config root = new Config("");
            for (Loader loader : key) {
                try {
                    loader.load(root);
                } catch (Exception e) {
                    logger.error("Could not load configuration from {}", loader, e);
                }
            }
            return new Fig(root);
        });
    }

    /** A Fig over the given configuration, e.g. to configure an object from it. */
    public static Fig with(Config config) {
        return new Fig(config);
    }

    /** The section at the path (e.g. "services", "proxy"), or null when there is none. */
    public Config get(String... path) {
        Config config = root;
        for (String name : path) {
            if (config == null) break;
            config = config.child(name);
        }
        return config;
    }

    /**
     * Sets the fields of the target, including inherited ones: a {@link Configure} Config field to the section
     * it names (or null), a {@link Configure.Value} field to the value under its name, converted to the field
     * type. A missing value leaves the field as it is.
     */
    public void configure(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                try {
                    if (field.isAnnotationPresent(Configure.class)) {
                        if (field.getType() != Config.class) {
                            logger.warn("@Configure needs a Config field: {}", field);
                            continue;
                        }
                        String with = field.getAnnotation(Configure.class).with();
                        set(field, target, with.isEmpty() ? root : get(with.split("\\.")));
                    } else if (field.isAnnotationPresent(Configure.Value.class)) {
                        String name = field.getAnnotation(Configure.Value.class).name();
                        Value value = root.value(name.isEmpty() ? field.getName() : name);
                        if (value != null && value.as_string() != null) set(field, target, convert(value, field.getType()));
                    }
                } catch (IllegalArgumentException e) {
                    logger.warn("Could not configure {}: {}", field, e.getMessage());
                }
            }
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object convert(Value value, Class<?> type) {
        if (type == String.class || type == Object.class) return value.as_string();
        if (type == Value.class) return value;
        if (type == int.class || type == Integer.class) return Integer.valueOf(value.as_string().trim());
        if (type == long.class || type == Long.class) return Long.valueOf(value.as_string().trim());
        if (type == boolean.class || type == Boolean.class) return value.as_boolean();
        throw new IllegalArgumentException("unsupported type " + type.getName());
    }
}
