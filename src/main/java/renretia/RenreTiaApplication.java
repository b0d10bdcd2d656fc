package renretia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import renretia.fig.Config;
import renretia.fig.Fig;

/**
 * The application: creates the Guice injector from the configuration and the modules at start-up.
 */
public class RenreTiaApplication {

    private static final Logger logger = LoggerFactory.getLogger(RenreTiaApplication.class);

    public enum Mode { DEVELOPMENT, PRODUCTION }

    private static final RenreTiaApplication instance = new RenreTiaApplication();

    private volatile Injector injector;
    private volatile Date startTime;
    private volatile Fig fig;

    private RenreTiaApplication() {
    }

    public static RenreTiaApplication getInstance() {
        return instance;
    }

    /**
     * Reads the configuration, fills the modules' configured fields and creates the injector; the injector
     * containing the servlet module hands GuiceFilter its pipeline.
     */
    public synchronized RenreTiaApplication start(Start start, ServletContext ctx) {
        logger.info("Starting application...");
        fig = Fig.getInstance(start.getLoaders());

        List<Module> modules = new ArrayList<Module>();
        modules.add(new CoreModule(fig));
        for (AbstractRenreTiaModule module : start.getModules()) {
            fig.configure(module);
            modules.add(module);
            logger.info("> module {}", module.getClass().getName());
        }

        injector = Guice.createInjector(modules);
        startTime = new Date();
        logger.info("Application started in {} mode", getMode());
        return this;
    }

    /** Stops the application; the injector stays readable. */
    public void shutdown() {
        logger.info("Application stopped");
    }

    public Injector getInjector() {
        return injector;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * The mode from the system property "renretia.mode", else the value "mode" of the renretia configuration;
     * PRODUCTION by default.
     */
    public static Mode getMode() {
        String mode = System.getProperty("renretia.mode");
        Fig fig = instance.fig;
        if (mode == null && fig != null) {
            Config config = fig.get("renretia");
            if (config != null && config.has("mode")) mode = config.value("mode").as_string();
        }
        return mode != null && mode.trim().equalsIgnoreCase(Mode.DEVELOPMENT.name()) ? Mode.DEVELOPMENT : Mode.PRODUCTION;
    }
}
