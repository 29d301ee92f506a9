package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbai;

import java.util.concurrent.Executor;

/**
 * Builds a new AdRequestService on each get, pulling a fresh value from every provider. The
 * argument order must match the AdRequestService constructor. The two string providers have the
 * same type, so swapping them still compiles but passes the values to the wrong parameters.
 */
public final class AdRequestServiceFactory implements ProviderFactory {
    public final ValueProvider<Executor> executorProvider;
    public final ValueProvider<BackgroundScheduler> schedulerProvider;
    public final ValueProvider<RequestSettings> settingsProvider;
    public final ValueProvider<zzbai> sdkInfoProvider;
    public final ValueProvider<String> firstStringProvider;
    public final ValueProvider<String> secondStringProvider;
    public final ValueProvider<Context> contextProvider;
    public final ValueProvider<ClockSource> clockProvider;

    public AdRequestServiceFactory(
            ValueProvider<Executor> executor,
            ValueProvider<BackgroundScheduler> scheduler,
            ValueProvider<RequestSettings> settings,
            ValueProvider<zzbai> sdkInfo,
            ValueProvider<String> firstString,
            ValueProvider<String> secondString,
            ValueProvider<Context> context,
            ValueProvider<ClockSource> clock) {
        this.executorProvider = executor;
        this.schedulerProvider = scheduler;
        this.settingsProvider = settings;
        this.sdkInfoProvider = sdkInfo;
        this.firstStringProvider = firstString;
        this.secondStringProvider = secondString;
        this.contextProvider = context;
        this.clockProvider = clock;
    }

    public static AdRequestServiceFactory create(
            ValueProvider<Executor> executor,
            ValueProvider<BackgroundScheduler> scheduler,
            ValueProvider<RequestSettings> settings,
            ValueProvider<zzbai> sdkInfo,
            ValueProvider<String> firstString,
            ValueProvider<String> secondString,
            ValueProvider<Context> context,
            ValueProvider<ClockSource> clock) {
        return new AdRequestServiceFactory(
                executor, scheduler, settings, sdkInfo, firstString, secondString, context, clock);
    }

    @Override
    public final Object get() {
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
