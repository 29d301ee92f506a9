/*
 * ClientApiCall that creates an ad overlay for one activity, either remotely through ClientApi
 * with the activity wrapped or locally through the registry's overlay creator.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class AdOverlayTask extends ClientApiCall {
    public final AdClientRegistry registry;
    public final Activity activity;

    public AdOverlayTask(AdClientRegistry registry, Activity activity) {
        this.registry = registry;
        this.activity = activity;
    }

    @Override
    public final Object onUnavailable() {
        // Logs the activity under the "ad_overlay" tag and gives null as the result.
        AdClientRegistry.logUnavailable(this.activity, "ad_overlay");
        return null;
    }

    @Override
    public final Object callRemote(ClientApi clientApi) throws RemoteException {
        return clientApi.createAdOverlay(ObjectWrappers.wrap(this.activity));
    }

    @Override
    public final Object callLocal() throws RemoteException {
        return AdClientRegistry.getOverlayCreator(this.registry).create(this.activity);
    }
}
