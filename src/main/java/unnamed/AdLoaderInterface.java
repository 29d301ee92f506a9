/*
 * Declares a binder interface for an ad loader: starting loads from a request parcel, optionally
 * with a count, and querying loading state, adapter class name and ad unit id.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzxz;

public interface AdLoaderInterface extends IInterface {
    String getMediationAdapterClassName() throws RemoteException;

    void loadAd(zzxz adRequestParcel) throws RemoteException;

    boolean isLoading() throws RemoteException;

    String getAdUnitId() throws RemoteException;

    void loadAd(zzxz adRequestParcel, int count) throws RemoteException;
}
