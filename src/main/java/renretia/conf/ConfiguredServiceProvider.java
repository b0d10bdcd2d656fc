package renretia.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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

    private static final Logger logger = LoggerFactory.getLogger(ConfiguredServiceProvider.class);

    public static final String SECTION = "services";

    private final Map<String, RenreTiaService> services = new ConcurrentHashMap<String, RenreTiaService>();

    @Inject public ConfiguredServiceProvider(Fig fig, Injector injector) {
        super(fig, injector, SECTION, RenreTiaService.class);
    }

    /** The service configured under the name, or null. */
    public RenreTiaService get(String name) {
        if (name == null) return null;
        RenreTiaService service = services.get(name);
        if (service == null) {
            synchronized (services) {
                service = services.get(name);
                if (service == null) {
                    service = create(name);
                    if (service != null) services.put(name, service);
                }
            }
        }
        return service;
    }

    @Override protected void setParameter(RenreTiaService service, String name, String value) {
        if (service instanceof Parameters) {
            ((Parameters) service).setParameterValue(name, value);
        } else {
            logger.warn("Service {} takes no parameters; [{}] ignored", service.getClass().getName(), name);
        }
    }
}
