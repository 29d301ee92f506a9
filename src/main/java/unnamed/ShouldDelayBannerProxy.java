/*
 * Binder proxy for one call: it sends the wrapped object as transaction code 2 and reads the
 * boolean reply that says whether banner rendering should be delayed.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ShouldDelayBannerProxy extends BinderProxy implements ShouldDelayBannerListener {
    public ShouldDelayBannerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
    }

    @Override
    public final boolean shouldDelayBannerRendering(ObjectWrapper wrapper) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, wrapper);
        Parcel reply = transact(2, data);
        boolean result = ParcelHelper.readBoolean(reply);
        // The boolean is read before the reply is recycled.
        reply.recycle();
        return result;
    }
}
