package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;

public final class SignalCollector implements SignalConsumer, AdLoadFailureListener {
    public final Context context;
    public final SignalReporter collector;
    public final HashSet<AdSignal> signals = new HashSet<>();

    public SignalCollector(Context context, SignalReporter collector) {
        this.context = context;
        this.collector = collector;
    }

    public final Bundle buildBundle() {
        return collector.collect(context, this);
    }

    /**
     * The whole set is replaced, not merged. The lock keeps a report from seeing it half-filled.
     */
    @Override
    public final synchronized void setSignals(HashSet<AdSignal> hashSet) {
        signals.clear();
        signals.addAll(hashSet);
    }

    @Override
    public final synchronized void onAdFailedToLoad(int i) {
        // Code 3 reports nothing. Every other code reports the current signal set while holding
        // the lock.
        if (i != 3) {
            collector.report(signals);
        }
    }
}
