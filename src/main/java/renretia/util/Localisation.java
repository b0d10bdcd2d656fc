package renretia.util;

import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource bundles and text direction for a locale.
 */
public class Localisation {

    private static final Logger logger = LoggerFactory.getLogger(Localisation.class);

    public enum Orientation {
        LTR, RTL
    }

    /**
     * Loads the bundle (e.g. "messages" for messages_fr.properties on the class path) for the
     * locale, or the default locale when null.
     *
     * @return the bundle, or null when the name is null or no bundle loads
     */
    public static ResourceBundle getBundle(String bundleName, Locale locale) {
        if (bundleName == null) {
            return null;
        }
        Locale l = locale != null ? locale : Locale.getDefault();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            return loader != null ? ResourceBundle.getBundle(bundleName, l, loader) : ResourceBundle.getBundle(bundleName, l);
        } catch (MissingResourceException e) {
            logger.debug("No resource bundle [{}] for locale [{}]", bundleName, l);
            return null;
        }
    }

    /**
     * RTL for right-to-left languages (Arabic, Hebrew, Persian, Urdu, Yiddish), else LTR.
     */
    public static Orientation getOrientation(Locale locale) {
        return ComponentOrientation.getOrientation(locale != null ? locale : Locale.getDefault()).isLeftToRight()
                ? Orientation.LTR : Orientation.RTL;
    }
}
