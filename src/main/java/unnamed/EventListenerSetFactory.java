/*
 * Factory that builds a new EventListenerSet on each get from whatever set of listener entries the
 * provider currently supplies.
 */
package unnamed;

import java.util.Set;

public final class EventListenerSetFactory implements Factory {
    public final Provider<Set<ListenerEntry<AdEventHandler>>> setProvider;

    public EventListenerSetFactory(Provider<Set<ListenerEntry<AdEventHandler>>> setProvider) {
        this.setProvider = setProvider;
    }

    public static EventListenerSetFactory create(Provider<Set<ListenerEntry<AdEventHandler>>> setProvider) {
        return new EventListenerSetFactory(setProvider);
    }

    @Override
    public final Object get() {
        return new EventListenerSet(setProvider.get());
    }
}
