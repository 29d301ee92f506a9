/*
 * Load task for a rewarded video request that can produce its result in three ways. a() calls
 * xw3.b with the context and returns a new yt0, a(ly3) asks a given service, and b() goes through
 * the object that xw3.e returns for the manager.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

public final class RewardedVideoLoadTask extends hx3 {

    public final Context context;

    public final i41 request;

    public final xw3 manager;

    public RewardedVideoLoadTask(xw3 manager, Context context, i41 request) {
        this.manager = manager;
        this.context = context;
        this.request = request;
    }

    @Override
    public final Object a() {
        xw3.b(this.context, "rewarded_video");
        return new yt0();
    }

    @Override
    public final Object a(ly3 service) throws RemoteException {
        // The context is passed to the service wrapped by cr0.a, together with the request and the
        // fixed value 15000000.
        return service.a(cr0.a(this.context), this.request, 15000000);
    }

    @Override
    public final Object b() throws RemoteException {
        return xw3.e(this.manager).a(this.context, this.request);
    }
}
