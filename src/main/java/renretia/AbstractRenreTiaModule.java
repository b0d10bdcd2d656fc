package renretia;

import com.google.inject.AbstractModule;

/**
 * Base of the application's Guice modules. Their {@link renretia.fig.annotation.Configure} fields are filled
 * from the configuration before the injector is created.
 */
public abstract class AbstractRenreTiaModule extends AbstractModule {
}
