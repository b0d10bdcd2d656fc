package renretia;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import renretia.fig.loader.Loader;
import renretia.util.FigUtils;

/**
 * The launcher handed to {@link RenreTiaApplication#start(Start, javax.servlet.ServletContext)}: it names the
 * configuration sources and the modules of the application.
 */
public class Start {

    /** The configuration sources: the application configuration file. */
    public Loader[] getLoaders() {
        return new Loader[]{FigUtils.getApplicationLoader()};
    }

    /** The modules, found through {@code META-INF/services/renretia.AbstractRenreTiaModule}. */
    public List<AbstractRenreTiaModule> getModules() {
        List<AbstractRenreTiaModule> modules = new ArrayList<AbstractRenreTiaModule>();
        for (AbstractRenreTiaModule module : ServiceLoader.load(AbstractRenreTiaModule.class)) {
            modules.add(module);
        }
        return modules;
    }
}
