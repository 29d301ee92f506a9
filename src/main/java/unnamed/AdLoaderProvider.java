/*
 * Factory that builds a new AdLoaderTask on every get, pulling the request source and executor
 * from their providers at that moment.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class AdLoaderProvider implements Factory {
    public final Provider<Executor> executorProvider;
    public final Provider<AdRequestSource> requestSourceProvider;


    public AdLoaderProvider(Provider<AdRequestSource> requestSourceProvider, Provider<Executor> executorProvider) {
        this.requestSourceProvider = requestSourceProvider;
        this.executorProvider = executorProvider;
    }

    /**
     * Takes the request source provider first and the executor provider second, matching the
     * constructor.
     */
    public static AdLoaderProvider create(Provider<AdRequestSource> requestSourceProvider, Provider<Executor> executorProvider) {
        return new AdLoaderProvider(requestSourceProvider, executorProvider);
    }

    public static AdLoaderTask<AdResponse> provideAdLoader(AdRequestSource requestSource, Executor executor) {
        AdLoaderTask<AdResponse> loader = new AdLoaderTask<>(requestSource, executor);
        Preconditions.checkNotNull(loader, "Cannot return null from a non-@Nullable @Provides method");
        return loader;
    }

    @Override
    public final Object get() {
        // Both providers are asked again on each call, so two gets can yield loaders with
        // different request sources or executors.
        return provideAdLoader(requestSourceProvider.get(), executorProvider.get());
    }
}
