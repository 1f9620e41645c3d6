/*
 * Process-wide holder of one Context, set by setContext. Until then getContext returns null, which
 * EventAppCenter's deviceId checks before use.
 */
package com.valsarex.limeiptv.ComponentFiles;

import android.content.Context;

/**
 * Holds the application context for the classes that have no Context of their own.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private Context context;

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
