/*
 * Builds a new ContextAndConfig on each get from the current values of the context and config
 * providers, so nothing is resolved when the factory itself is created.
 */
package unnamed;

import android.content.Context;

public final class ContextAndConfigFactory implements Factory {
    public final Provider<Context> contextProvider;
    public final Provider<ConfigSource> configProvider;

    public ContextAndConfigFactory(Provider<Context> context, Provider<ConfigSource> config) {
        this.contextProvider = context;
        this.configProvider = config;
    }

    public static ContextAndConfigFactory create(Provider<Context> context, Provider<ConfigSource> config) {
        return new ContextAndConfigFactory(context, config);
    }

    @Override
    public final Object get() {
        return new ContextAndConfig(contextProvider.get(), configProvider.get());
    }
}
