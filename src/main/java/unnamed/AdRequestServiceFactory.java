/*
 * Dependency-injection factory that defers building an ad request service until get is called. It
 * holds eight providers, one for each constructor argument of the service, and each get resolves
 * them in the declared order and passes the results positionally. Every get therefore builds a new
 * service, though its arguments may be shared if the providers return the same instances. The two
 * String providers differ only by position, so swapping them at creation swaps the strings the
 * service receives without any compile error.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbai;

import java.util.concurrent.Executor;

public final class AdRequestServiceFactory implements Factory {
    public final Provider<Executor> executorProvider;
    public final Provider<BackgroundScheduler> schedulerProvider;
    public final Provider<RequestSettings> settingsProvider;
    public final Provider<zzbai> sdkInfoProvider;
    public final Provider<String> firstStringProvider;
    public final Provider<String> secondStringProvider;
    public final Provider<Context> contextProvider;
    public final Provider<ClockSource> clockProvider;

    public AdRequestServiceFactory(
            Provider<Executor> executor,
            Provider<BackgroundScheduler> scheduler,
            Provider<RequestSettings> settings,
            Provider<zzbai> sdkInfo,
            Provider<String> firstString,
            Provider<String> secondString,
            Provider<Context> context,
            Provider<ClockSource> clock) {
        this.executorProvider = executor;
        this.schedulerProvider = scheduler;
        this.settingsProvider = settings;
        this.sdkInfoProvider = sdkInfo;
        this.firstStringProvider = firstString;
        this.secondStringProvider = secondString;
        this.contextProvider = context;
        this.clockProvider = clock;
    }

    /**
     * Static entry point that mirrors the constructor and forwards its arguments in the same
     * order, so callers must keep that order too.
     */
    public static AdRequestServiceFactory create(
            Provider<Executor> executor,
            Provider<BackgroundScheduler> scheduler,
            Provider<RequestSettings> settings,
            Provider<zzbai> sdkInfo,
            Provider<String> firstString,
            Provider<String> secondString,
            Provider<Context> context,
            Provider<ClockSource> clock) {
        return new AdRequestServiceFactory(
                executor, scheduler, settings, sdkInfo, firstString, secondString, context, clock);
    }

    @Override
    public final Object get() {
        // The argument order here must match the service constructor exactly; a provider that
        // throws during get aborts construction before the service exists.
        return new AdRequestService(
                executorProvider.get(),
                schedulerProvider.get(),
                settingsProvider.get(),
                sdkInfoProvider.get(),
                firstStringProvider.get(),
                secondStringProvider.get(),
                contextProvider.get(),
                clockProvider.get());
    }
}
