package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbai;

/**
 * Holds everything needed for one ads runtime initialization, so the work happens only when
 * execute() is invoked.
 */
public final class AdInitTask implements AsyncAction {
    public final Context context;
    public final zzbai sdkInfo;
    public final AdRequestInfo adRequest;
    public final AdSettings appSettings;

    public AdInitTask(Context context, zzbai sdkInfo, AdRequestInfo adRequest, AdSettings appSettings) {
        this.context = context;
        this.sdkInfo = sdkInfo;
        this.adRequest = adRequest;
        this.appSettings = appSettings;
    }

    @Override
    public final void execute() {
        // The request payload is passed in its string form, along with sdkInfo.a and the configured
        // ad unit id.
        AdsRuntime.getInitializer().initialize(context, sdkInfo.a, adRequest.payload.toString(), appSettings.adUnitId);
    }
}
