/*
 * Holds ad lifecycle listeners, each paired with an executor. The three Context methods do not add
 * a listener: they broadcast a call bound to that context to the listeners already added, through
 * the inherited dispatch.
 */
package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ListenerRegistry extends ListenerSet<AdLifecycleListener>
{

    public ListenerRegistry(Set<ExecutorListener<AdLifecycleListener>> set)
    {
        super(set);
    }

    public final void registerListener(AdEventHandler handler, Executor executor)
    {
        // The handler is wrapped in a call object that forwards to it, and that call runs on the
        // given executor.
        addListener(ExecutorListener.of(new ForwardingListenerCall(this, handler), executor));
    }

    public final void registerStorageListener(Context context)
    {
        dispatch(new StorageListenerCall(context));
    }

    public final void registerNotificationListener(Context context)
    {
        dispatch(new NotificationListenerCall(context));
    }

    public final void registerSettingsListener(Context context)
    {
        dispatch(new SettingsListenerCall(context));
    }
}
