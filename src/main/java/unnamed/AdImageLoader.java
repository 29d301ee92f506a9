/*
 * Binder interface whose single remote call loads an ad and reports to an AdImageCallback.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaia;

public interface AdImageLoader extends IInterface {
    void loadAd(zzaia params, AdImageCallback callback) throws RemoteException;
}
