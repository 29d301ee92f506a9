package unnamed;

import java.util.concurrent.Executor;

/**
 * Keeps no cache. Every get() reads both providers again and builds a new AdLoaderTask.
 */
public final class AdLoaderProvider implements ProviderFactory {
    public final InstanceProvider<Executor> executorProvider;
    public final InstanceProvider<AdRequestSource> provider;


    public AdLoaderProvider(InstanceProvider<AdRequestSource> provider, InstanceProvider<Executor> executorProvider) {
        this.provider = provider;
        this.executorProvider = executorProvider;
    }

    /**
     * Takes the request-source provider first and the executor second, the same order as the
     * constructor.
     */
    public static AdLoaderProvider create(InstanceProvider<AdRequestSource> provider, InstanceProvider<Executor> executorProvider) {
        return new AdLoaderProvider(provider, executorProvider);
    }

    public static AdLoaderTask<AdResponse> provideAdLoader(AdRequestSource requestSource, Executor executor) {
        AdLoaderTask<AdResponse> loader = new AdLoaderTask<>(requestSource, executor);
        ProviderChecks.checkNotNull(loader, "Cannot return null from a non-@Nullable @Provides method");
        return loader;
    }

    @Override
    public final Object get() {
        return provideAdLoader(provider.get(), executorProvider.get());
    }
}
