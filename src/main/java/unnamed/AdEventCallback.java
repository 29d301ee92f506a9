/*
 * Declares the callbacks for an ad's lifecycle: loaded or failed to load, opened, closed,
 * impression, click and leaving the app. Each one may throw RemoteException because it is an
 * IInterface call.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdEventCallback
    extends IInterface
{

    public abstract void onAdClicked()
        throws RemoteException;

    public abstract void onAdClosed()
        throws RemoteException;

    /**
     * The error code is passed through unchanged.
     */
    public abstract void onAdFailedToLoad(int errorCode)
        throws RemoteException;

    public abstract void onAdImpression()
        throws RemoteException;

    public abstract void onAdLeftApplication()
        throws RemoteException;

    public abstract void onAdLoaded()
        throws RemoteException;

    public abstract void onAdOpened()
        throws RemoteException;
}
