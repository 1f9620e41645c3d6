// Stand-in for the Google Cast framework's SessionManager (see OptionsProvider): at most one session,
// with the available device.
package com.google.android.gms.cast.framework;

public class SessionManager {
    private final CastContext castContext;
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Connects the available device, as choosing it from the cast button's list would. */
    public void startSession() {
        if (castContext.getAvailableDevice() == null) throw new IllegalStateException("no cast device available");
        currentSession = new CastSession(this, castContext.getAvailableDevice());
        castContext.notifyCastState();
    }

    /**
     * Takes no stopCasting flag, unlike the framework's endCurrentSession(boolean).
     */
    public void endCurrentSession() {
        currentSession = null;
        castContext.notifyCastState();
    }
}
