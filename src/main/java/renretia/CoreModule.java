package renretia;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.conf.ConfiguredServiceProvider;
import renretia.fig.Fig;
import renretia.search.QueryFactory;
import renretia.util.ESAPIEncoder;
import renretia.util.Encoder;
import renretia.util.QueryFactoryImpl;

/**
 * The bindings every part of the application relies on.
 */
public class CoreModule extends AbstractModule {

    private final Fig fig;

    public CoreModule(Fig fig) {
        this.fig = fig;
    }

    @Override protected void configure() {
        // Request and session scopes, HttpServletRequest, and the GuiceFilter pipeline
        install(new ServletModule());

        bind(Fig.class).toInstance(fig);
        bind(Encoder.class).to(ESAPIEncoder.class);
        bind(QueryFactory.class).to(QueryFactoryImpl.class);
        bind(EventBus.class).toInstance(new EventBus("renretia"));
        bind(ConfiguredPlatformProvider.class).in(Singleton.class);
        bind(ConfiguredServiceProvider.class).in(Singleton.class);
    }
}
