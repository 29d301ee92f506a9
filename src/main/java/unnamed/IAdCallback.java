/*
 * Binder callback through which an ad reports either a plain event or an error named by a type
 * string.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdCallback extends IInterface {
    void onAdEvent() throws RemoteException;

    void onAdError(String errorType) throws RemoteException;
}
