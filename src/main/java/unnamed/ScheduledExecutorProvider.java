/*
 * Creates a new scheduled executor on each get, using the thread factory from its provider, and
 * rejects a null result with the given message.
 */
package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public final class ScheduledExecutorProvider implements Factory {

    public final Provider<ThreadFactory> threadFactoryProvider;

    public ScheduledExecutorProvider(Provider<ThreadFactory> threadFactoryProvider) {
        this.threadFactoryProvider = threadFactoryProvider;
    }

    @Override
    public final Object get() {
        // Core pool size 1, so scheduled tasks run one at a time on a single thread.
        ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(1, this.threadFactoryProvider.get());
        Preconditions.checkNotNull(threadPoolExecutor, "Cannot return null from a non-@Nullable @Provides method");
        return threadPoolExecutor;
    }
}
