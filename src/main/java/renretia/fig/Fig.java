package renretia.fig;

import java.lang.reflect.Field;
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

    private Fig(Config root) {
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
     * Sets the fields of the target, including inherited ones: a {@link Configure} field to the section it
     * names (or null), a {@link Configure.Value} field to the value under its name. A missing value leaves the
     * field as it is.
     */
    public void configure(Object target) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Object value;
                if (field.isAnnotationPresent(Configure.class)) {
                    value = get(field.getAnnotation(Configure.class).with().split("\\."));
                } else if (field.isAnnotationPresent(Configure.Value.class) && root.has(field.getName())) {
                    value = root.value(field.getName()).as_string();
                } else {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    logger.warn("Could not configure {}: {}", field, e.getMessage());
                }
            }
        }
    }
}
