package renretia.util;

import java.util.Locale;
import java.util.ResourceBundle;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.model.Value;
import renretia.util.html.Localizer;

/**
 * A {@link Localizer} over a resource bundle. Without a bundle name it uses the bundle named by
 * the "bundle" value of the "renretia" configuration section, if any. Keys without an entry pass
 * through unchanged.
 */
public class LocalizerImpl implements Localizer {

    public static final String DEFAULT_BUNDLE = "bundle";

    private final ResourceBundle bundle;

    public LocalizerImpl(Locale locale, String bundleName, Fig fig) {
        if (bundleName == null && fig != null) {
            Config config = fig.get("renretia");
            if (config != null && config.has(DEFAULT_BUNDLE)) {
                bundleName = config.value(DEFAULT_BUNDLE).as_string();
            }
        }
        this.bundle = Localisation.getBundle(bundleName, locale);
    }

    @Override
    public String getLocalized(String key) {
        if (key != null && bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }

    /**
     * The display is set only when the bundle has an entry for it, so a value keeps its own
     * display state otherwise. A null value gives null.
     */
    @Override
    public String getLocalized(Value value) {
        if (value == null) {
            return null;
        }
        String display = value.getDisplay();
        String localized = getLocalized(display);
        if (localized != null && !localized.equals(display)) {
            value.setDisplay(localized);
        }
        return localized;
    }
}
