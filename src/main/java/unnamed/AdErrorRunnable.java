/*
 * When run, fails the held ResultFuture with a zzcgm exception built from the code 3.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcgm;

public final class AdErrorRunnable implements Runnable {
    public final ResultFuture errorSink;

    public AdErrorRunnable(ResultFuture errorSink) {
        this.errorSink = errorSink;
    }

    @Override
    public final void run() {
        errorSink.setException(new zzcgm(3));
    }
}
