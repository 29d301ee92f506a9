package unnamed;

import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Thread-safe pool of futures submitted in advance to an executor.
 *
 * @param <AdT> type produced by the pooled futures.
 */
public final class PrefetchPool<AdT> {

    public final FutureExecutor executor;
    public final Deque<AdFuture<AdT>> queue = new LinkedBlockingDeque<>();
    public final Callable<AdT> factory;

    /**
     * Creates a new pool that will execute on the given {@link FutureExecutor}.
     *
     * @param factory  Callable submitted for each new entry.
     * @param executor Executor in which the future tasks are to be executed.
     */
    public PrefetchPool(Callable<AdT> factory, FutureExecutor executor) {
        this.factory = factory;
        this.executor = executor;
    }

    /**
     * Makes sure the pool holds at least one entry and takes the first one.
     *
     * @return the first future in the pool.
     */
    public final synchronized AdFuture<AdT> take() {
        // fill(1) first means poll finds an entry, as long as the deque is changed only through
        // these synchronized methods.
        fill(1);
        return queue.poll();
    }

    /**
     * Submits new tasks until the pool holds at least {@code targetSize} entries.
     *
     * @param targetSize The amount of entries the pool must hold.
     */
    public final synchronized void fill(int targetSize) {
        // Zero or negative means nothing is submitted. The pool is never trimmed down to
        // targetSize.
        int missing = targetSize - queue.size();
        for (int i = 0; i < missing; i++) {
            queue.add(executor.submit(factory));
        }
    }

    /**
     * @param future Future to put back at the front of the queue.
     */
    public final synchronized void putFirst(AdFuture<AdT> future) {
        // The next take() returns this future before newer ones. The unbounded deque may grow past
        // any earlier fill target.
        queue.addFirst(future);
    }

}
