package unnamed;

import java.util.concurrent.Callable;

/**
 * Defers reading a flag to whichever thread invokes call().
 */
public final class CallableTask implements Callable {
    public final Flag transform;
    public final FlagStore source;

    public CallableTask(FlagStore source, Flag transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public final Object call() {
        // The store's source is fetched when call() runs, not at construction.
        return this.transform.readFrom(FlagStore.getSource(this.source));
    }
}
