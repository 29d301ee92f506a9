/*
 * Binder stub for the listener named by the IOnAppInstallAdLoadedListener descriptor. asInterface
 * returns the in-process ex0 when queryLocalInterface finds one, and otherwise wraps the binder in
 * a gx0. The transaction handler a(int, Parcel, Parcel, int) unpacks incoming calls and passes
 * them to a(sw0).
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnAppInstallAdLoadedStub extends pf3 implements ex0 {
    public OnAppInstallAdLoadedStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
    }

    public static ex0 asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
        return localInterface instanceof ex0 ? (ex0) localInterface : new gx0(iBinder);
    }

    @Override
    public final boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only transaction code 1 is handled; any other code returns false, which reports the call
        // as not handled.
        if (code != 1) {
            return false;
        }
        IBinder binder = data.readStrongBinder();
        sw0 ad;
        // A null binder in the parcel reaches a(ad) as a null ad. A non-null one is unwrapped the
        // same way asInterface does it, with a uw0 when no local sw0 exists.
        if (binder == null) {
            ad = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAppInstallAd");
            ad = localInterface instanceof sw0 ? (sw0) localInterface : new uw0(binder);
        }
        a(ad);
        reply.writeNoException();
        return true;
    }
}
