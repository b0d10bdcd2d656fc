package renretia.fig.loader;

import java.io.IOException;

import renretia.fig.Config;

/**
 * A source of configuration. {@link #load(Config)} adds its sections and values to the root.
 */
public interface Loader {

    void load(Config root) throws IOException;
}
