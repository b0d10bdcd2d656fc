/*
 * Binds the Fig it receives as the single configuration instance, together with the encoder, the
 * query factory and one shared event bus.
 */
package renretia;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;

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
        bind(Fig.class).toInstance(fig);
        bind(Encoder.class).to(ESAPIEncoder.class);
        bind(QueryFactory.class).to(QueryFactoryImpl.class);
        // toInstance gives every injection of EventBus from this injector the same bus, so the
        // posters and subscribers share it.
        bind(EventBus.class).toInstance(new EventBus("renretia"));
    }
}
