// Stand-in for the Google Cast framework's CastSession (see OptionsProvider).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final SessionManager sessionManager;
    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient;

    CastSession(SessionManager sessionManager, CastDevice castDevice) {
        this.sessionManager = sessionManager;
        this.castDevice = castDevice;
        remoteMediaClient = new RemoteMediaClient(castDevice);
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public boolean isConnected() {
        return sessionManager.getCurrentCastSession() == this;
    }

    /**
     * Never null here; the framework gives null once the session is not connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
