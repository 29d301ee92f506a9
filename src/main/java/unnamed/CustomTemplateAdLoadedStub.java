/*
 * Lets a listener receive custom-template-ad-loaded callbacks over Binder. asInterface turns an
 * IBinder into a listener, reusing a same-process object when the descriptor matches and wrapping
 * the binder in a proxy otherwise. dispatchTransaction decodes an incoming transaction, rebuilds
 * the ad argument the same way and passes it to onCustomTemplateAdLoaded, which a subclass
 * implements.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CustomTemplateAdLoadedStub extends BinderStub
    implements CustomTemplateAdLoadedListener
{

    public CustomTemplateAdLoadedStub()
    {
        super("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
    }

    /**
     * Returns null for a null binder, so callers must check the result.
     */
    public static CustomTemplateAdLoadedListener asInterface(IBinder ibinder)
    {
        if (ibinder == null)
        {
            return null;
        }
        IInterface iinterface = ibinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
        if (iinterface instanceof CustomTemplateAdLoadedListener)
        {
            return (CustomTemplateAdLoadedListener)iinterface;
        } else
        {
            return new CustomTemplateAdLoadedProxy(ibinder);
        }
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        // Only transaction code 1 is handled. It carries one strong binder for the ad, and a null
        // binder reaches the listener as a null ad.
        if (code == 1)
        {
            IBinder binder = data.readStrongBinder();
            AdManagerInterface ad;
            if (binder == null)
            {
                ad = null;
            } else
            {
                // A binder from this process yields its local object directly. A remote binder is
                // wrapped in a proxy.
                IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
                if (iinterface instanceof AdManagerInterface)
                {
                    ad = (AdManagerInterface)iinterface;
                } else
                {
                    ad = new NativeCustomTemplateAdProxy(binder);
                }
            }
            onCustomTemplateAdLoaded(ad);
            // Marks the reply as having no exception, so the caller reads it as a success.
            reply.writeNoException();
            return true;
        } else
        {
            // False tells the Binder layer that the code was not recognized.
            return false;
        }
    }
}
