// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), which is not served here.
// A logged exception goes to the device log instead of a crash-report server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        // Only logs; Crashlytics would record a non-fatal report.
        Log.e("Crashlytics", "logException", throwable);
    }
}
