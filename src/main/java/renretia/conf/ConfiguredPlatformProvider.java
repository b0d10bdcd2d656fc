package renretia.conf;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.platform.Platform;

/**
 * The platforms named in the configuration section {@code platforms}. Every call makes a new instance,
 * so a page that changes the parameters of its platform does not change it for others.
 */
@Singleton
public class ConfiguredPlatformProvider extends ConfiguredProvider<Platform> {

    @Inject public ConfiguredPlatformProvider(Fig fig, Injector injector) {
        super(fig, injector, "platforms", Platform.class);
    }

    /** The platform configured under the name, or null. */
    public Platform get(String name) {
        return create(name);
    }

    @Override protected void setParameter(Platform platform, String name, String value) {
        platform.setParameterValue(name, value);
    }

    @Override protected void configured(Platform platform, String name, Config config) {
        platform.setName(config.has("name") ? config.value("name").as_string() : name);
    }
}
