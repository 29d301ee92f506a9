/*
 * Client-side Binder proxy that packs the newAdLoaderBuilder arguments into a Parcel and returns
 * the raw IBinder read from the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdLoaderBuilderCreatorProxy extends BinderProxy implements AdLoaderBuilderCreator {
    public AdLoaderBuilderCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
    }

    @Override
    public final IBinder newAdLoaderBuilder(ObjectWrapper wrapper, String str, AdapterCreator adapterCreator, int i) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, wrapper);
        data.writeString(str);
        ParcelHelper.writeInterface(data, adapterCreator);
        data.writeInt(i);
        // Arguments are written as wrapper, str, adapterCreator, i and sent as transaction code 1,
        // so the receiving side must read them in that same order.
        Parcel reply = transact(1, data);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
