package renretia.fig.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link renretia.fig.Config} field to be set to the configuration section named by {@link #with()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Configure {

    /** The section path, dotted for nested sections (e.g. "services.proxy"). */
    String with();

    /**
     * Marks a String field to be set from the configured value with the field's name.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Value {
    }
}
