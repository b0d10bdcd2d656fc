package renretia.util.html;

import renretia.model.Value;

/**
 * Looks up display text in the current locale.
 */
public interface Localizer {

    /**
     * The localized text for the key, or the key itself when there is none. Null gives null.
     */
    String getLocalized(String key);

    /**
     * Localizes the value's display in place and returns it.
     */
    String getLocalized(Value value);
}
