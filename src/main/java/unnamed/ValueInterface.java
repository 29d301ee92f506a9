/*
 * Binder interface that exposes one long value, and reading it may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ValueInterface
    extends IInterface
{

    public abstract long getValue()
        throws RemoteException;
}
