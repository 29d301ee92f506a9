// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
// A session is one connection to the stand-in receiver (RemoteMediaClient).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    boolean connected = true;

    public boolean isConnected() {
        return connected;
    }

    /**
     * Always false here: sessions start connected.
     */
    public boolean isConnecting() {
        return false;
    }

    /**
     * Null once the session has ended.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }
}
