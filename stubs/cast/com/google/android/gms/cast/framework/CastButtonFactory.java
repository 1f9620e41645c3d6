// Stand-in for the Google Cast framework's CastButtonFactory (see OptionsProvider). The stand-in's
// device is no media route, so the button finds none to list; SessionManager.startSession connects it.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /**
     * Empty here, where the framework sets the button's cast route selector.
     */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
