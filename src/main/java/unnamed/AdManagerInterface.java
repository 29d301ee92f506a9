/*
 * Declares the operations on a loaded ad manager as seen through a binder. They cover loading,
 * pausing and destroying; reading the ad and native ad as wrapped objects; named extras,
 * components and asset names; the user id; and video control. Each call may throw RemoteException
 * because the implementation can sit in another process.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AdManagerInterface extends IInterface {
    String getMediationClassName() throws RemoteException;

    void destroy() throws RemoteException;

    WrappedObject getAd() throws RemoteException;

    boolean loadAd(WrappedObject request) throws RemoteException;

    void pauseAd() throws RemoteException;

    String getAdExtra(String key) throws RemoteException;

    AdComponent getAdComponent(String str) throws RemoteException;

    List<String> getAvailableAssetNames() throws RemoteException;

    void setUserId(String name) throws RemoteException;

    AdVideoControl getVideoController() throws RemoteException;

    WrappedObject getNativeAd() throws RemoteException;
}
