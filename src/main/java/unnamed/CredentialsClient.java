/*
 * Connects to the credentials service through the inherited remote-service client. It supplies the
 * service descriptor, the bind action, a minimum APK version and an extras bundle built from the
 * credentials options. asInterface then turns the binder returned by binding into either the
 * in-process implementation or a proxy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Client used to interact with credentials.
 */
public final class CredentialsClient extends RemoteServiceClient {

    public final AuthApiConfig.CredentialsOptions options;

    public CredentialsClient(
            Context context,
            Looper looper,
            ClientConfig settings,
            AuthApiConfig.CredentialsOptions options,
            ApiConnection.ConnectedListener connectionCallbacks,
            ApiConnection.FailureListener connectionFailedListener) {
        // The options are stored after super returns, so anything the superclass constructor calls
        // back into cannot yet see them.
        super(context, looper, 68, settings, connectionCallbacks, connectionFailedListener);
        this.options = options;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    public final String getServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final IInterface asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy wrapping nothing.
        if (binder == null) {
            return null;
        }
        // The descriptor queried here must equal getServiceDescriptor; queryLocalInterface only
        // returns an object when the service lives in this process.
        IInterface iInterface =
                binder.queryLocalInterface(
                        "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // An in-process CredentialsService is used directly; otherwise calls go through a proxy
        // that marshals them over the binder.
        return iInterface instanceof CredentialsService
                ? iInterface
                : new CredentialsServiceProxy(binder);
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    public final Bundle getExtraBundle() {
        // Without options the service still receives a non-null, empty bundle.
        return options == null ? new Bundle() : options.toBundle();
    }
}
