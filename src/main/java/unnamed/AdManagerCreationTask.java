/*
 * Builds an ad-manager object for a given context, ad size and ad unit id in one of three ways.
 * The first reports a fallback and returns a local empty manager. The second hands the wrapped
 * context to a creator. The third asks the builder's remote factory. The four fields are fixed at
 * construction and shared by these paths.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzyd;

public final class AdManagerCreationTask extends RemoteCreationTask {
    public AdManagerCreationTask(AdClientBuilder clientBuilder, Context context, zzyd adSize, String adUnitId) {
        this.clientBuilder = clientBuilder;
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    @Override
    public final Object createSearchResult() {
        // The "search" label goes with the fallback report before the empty manager is returned,
        // so the substitution is recorded even though no remote object exists.
        AdClientBuilder.reportFallback(context, "search");
        return new EmptyAdManager();
    }

    @Override
    public final Object createAdWith(AdManagerCreator creator) throws RemoteException {
        return creator.newAdManager(WrappedObjects.wrap(context), adSize, adUnitId, 15000000);
    }

    @Override
    public final Object createLoader() throws RemoteException {
        return AdClientBuilder.getRemoteFactory(clientBuilder).createAdManager(context, adSize, adUnitId, null, 3);
    }

    public final AdClientBuilder clientBuilder;
    public final Context context;
    public final zzyd adSize;
    public final String adUnitId;
}
