// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
package com.google.android.gms.cast.framework;

public class SessionManager {

    private final CastContext castContext;
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * Null while no session is connected.
     */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Connects to the stand-in receiver, as picking a device in the cast dialog does.
     */
    void startSession() {
        currentSession = new CastSession();
        castContext.notifyCastState();
    }

    public void endCurrentSession(boolean stopCasting) {
        if (currentSession != null) {
            if (stopCasting) {
                currentSession.getRemoteMediaClient().stop();
            }
            currentSession.connected = false;
            currentSession = null;
            castContext.notifyCastState();
        }
    }
}
