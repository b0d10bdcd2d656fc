package renretia.util;

import renretia.fig.loader.JsonLoader;
import renretia.fig.loader.Loader;

/**
 * Access to the application's configuration sources.
 */
public class FigUtils {

    /** The application configuration file on the class path. */
    public static final String APPLICATION_CONFIGURATION = "renretia.json";

    private static final Loader applicationLoader = new JsonLoader(APPLICATION_CONFIGURATION);

    /** The loader of the application configuration; always the same instance, so Fig caches one configuration. */
    public static Loader getApplicationLoader() {
        return applicationLoader;
    }
}
