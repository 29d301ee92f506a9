/*
 * Holds the latest signal set and passes it to the reporter when an ad load fails with any error
 * code but 3; buildBundle has the reporter collect a Bundle from the context and this collector.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;

public final class SignalCollector implements SignalConsumer, AdLoadFailureListener {
    public final Context context;
    public final SignalReporter reporter;
    public final HashSet<AdSignal> signals = new HashSet<>();

    public SignalCollector(Context context, SignalReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    public final Bundle buildBundle() {
        return reporter.collect(context, this);
    }

    @Override
    public final synchronized void setSignals(HashSet<AdSignal> newSignals) {
        // Both methods hold this object's lock, so a report never sees the set between clear and
        // addAll.
        signals.clear();
        signals.addAll(newSignals);
    }

    @Override
    public final synchronized void onAdFailedToLoad(int errorCode) {
        if (errorCode != 3) {
            reporter.report(signals);
        }
    }
}
