/*
 * Wraps one flag read as a Callable for executor use; call reads the flag from the store's source.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class CallableTask implements Callable {
    public final Flag flag;
    public final FlagStore store;

    public CallableTask(FlagStore store, Flag flag) {
        this.store = store;
        this.flag = flag;
    }

    @Override
    public final Object call() {
        return this.flag.readFrom(FlagStore.getSource(this.store));
    }
}
