package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbai;

/**
 * Holds everything needed for one ads runtime initialization, so the work happens only when
 * execute() is invoked.
 */
public final class AdInitTask implements AsyncAction {
    public final Context context;
    public final zzbai adSize;
    public final AdRequestInfo adRequest;
    public final AdSettings appSettings;

    public AdInitTask(Context context, zzbai adSize, AdRequestInfo adRequest, AdSettings appSettings) {
        this.context = context;
        this.adSize = adSize;
        this.adRequest = adRequest;
        this.appSettings = appSettings;
    }

    @Override
    public final void execute() {
        Context context = this.context;
        zzbai adSize = this.adSize;
        AdRequestInfo adRequest = this.adRequest;
        AdSettings appSettings = this.appSettings;
        // The request payload is passed in its string form, along with adSize.a and the configured
        // ad unit id.
        AdsRuntime.getInitializer().initialize(context, adSize.a, adRequest.payload.toString(), appSettings.adUnitId);
    }
}
