package unnamed;

import android.content.Context;

/**
 * Builds a new ContextAndConfig on each get, reading both providers anew every time.
 */
public final class ContextAndConfigFactory implements ProviderFactory {
    public final ValueProvider<Context> contextProvider;
    public final ValueProvider<ConfigSource> configProvider;

    public ContextAndConfigFactory(ValueProvider<Context> context, ValueProvider<ConfigSource> config) {
        this.contextProvider = context;
        this.configProvider = config;
    }

    public static ContextAndConfigFactory create(ValueProvider<Context> context, ValueProvider<ConfigSource> config) {
        return new ContextAndConfigFactory(context, config);
    }

    @Override
    public final Object get() {
        return new ContextAndConfig(contextProvider.get(), configProvider.get());
    }
}
