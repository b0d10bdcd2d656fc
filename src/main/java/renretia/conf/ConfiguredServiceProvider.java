package renretia.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import renretia.fig.Fig;
import renretia.model.Parameters;
import renretia.service.RenreTiaService;

/**
 * The services named in the configuration section {@code services}, made once per name. Entries without a
 * class (such as {@code proxy}) are settings, not services.
 */
@Singleton
public class ConfiguredServiceProvider extends ConfiguredProvider<RenreTiaService> {

    private final Map<String, RenreTiaService> services = new ConcurrentHashMap<String, RenreTiaService>();

    @Inject public ConfiguredServiceProvider(Fig fig, Injector injector) {
        super(fig, injector, "services", RenreTiaService.class);
    }

    /** The service configured under the name, or null. */
    public RenreTiaService get(String name) {
        return name == null ? null : services.computeIfAbsent(name, this::create);
    }

    /** The configured services take their parameters as {@link Parameters}. */
    @Override protected void setParameter(RenreTiaService service, String name, String value) {
        ((Parameters) service).setParameterValue(name, value);
    }
}
