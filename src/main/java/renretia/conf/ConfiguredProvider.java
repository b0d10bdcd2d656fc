package renretia.conf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.inject.Injector;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.Value;

/**
 * Creates the objects that a configuration section names: under {@code <section>.<name>} a {@code class},
 * optionally a display {@code name}, and {@code parameters} (a section of name/value pairs).
 */
abstract class ConfiguredProvider<T> {

    private static final Logger logger = LoggerFactory.getLogger(ConfiguredProvider.class);

    private final Fig fig;
    private final Injector injector;
    private final String section;
    private final Class<T> type;

    ConfiguredProvider(Fig fig, Injector injector, String section, Class<T> type) {
        this.fig = fig;
        this.injector = injector;
        this.section = section;
        this.type = type;
    }

    /**
     * A new object made as configured under the name, its members injected and its parameters set; null when
     * the name is unknown, names no class, or the object can't be made.
     */
    protected T create(String name) {
        Config config = fig.get(section, name);
        if (config == null || !config.has("class")) {
            logger.debug("No {} configured as [{}]", section, name);
            return null;
        }
        String className = config.value("class").as_string();
        T instance;
        try {
            instance = type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception | LinkageError e) {
            logger.error("Could not create {} [{}] of class {}", section, name, className, e);
            return null;
        }
        injector.injectMembers(instance);
        Config parameters = config.child("parameters");
        if (parameters != null) {
            for (Value value : parameters.values()) {
                setParameter(instance, value.label(), value.as_string());
            }
        }
        configured(instance, name, config);
        return instance;
    }

    protected abstract void setParameter(T instance, String name, String value);

    /** Applies the rest of the configuration once the parameters are set. */
    protected void configured(T instance, String name, Config config) {
    }
}
