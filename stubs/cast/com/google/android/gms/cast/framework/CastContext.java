// Stand-in for the Google Cast framework's CastContext (see OptionsProvider). Like the framework it
// takes its options from the OptionsProvider named in the manifest, and fails without one. There is
// no device discovery: a run or a test makes a receiver device available (setAvailableDevice) and
// connects it (SessionManager.startSession); the cast state follows, and its listeners hear of it.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    private static final String OPTIONS_PROVIDER_CLASS_NAME = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;

    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> listeners = new ArrayList<>();
    private CastDevice availableDevice;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            try {
                Context app = context.getApplicationContext();
                Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                OptionsProvider provider = (OptionsProvider) Class.forName(metaData.getString(OPTIONS_PROVIDER_CLASS_NAME))
                        .getDeclaredConstructor().newInstance();
                instance = new CastContext(provider.getCastOptions(app));
            } catch (Exception e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return instance;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Never reports CONNECTING, which the framework passes through while a session starts; here a
     * session is connected as soon as it exists.
     */
    public int getCastState() {
        if (sessionManager.getCurrentCastSession() != null) return CastState.CONNECTED;
        return availableDevice == null ? CastState.NO_DEVICES_AVAILABLE : CastState.NOT_CONNECTED;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The receiver device in reach, or null for none. */
    public void setAvailableDevice(CastDevice device) {
        // The framework discovers devices itself and has no such setter. Here every call tells all
        // listeners the cast state, even when it has not changed.
        availableDevice = device;
        notifyCastState();
    }

    CastDevice getAvailableDevice() {
        return availableDevice;
    }

    void notifyCastState() {
        int state = getCastState();
        for (CastStateListener listener : new ArrayList<>(listeners)) listener.onCastStateChanged(state);
    }
}
