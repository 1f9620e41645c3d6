// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework), which needs Google
// Play services and a receiver device that these machines lack: the app's class named in the manifest's
// meta-data OPTIONS_PROVIDER_CLASS_NAME gives CastContext its options.
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Lacks the framework's getAdditionalSessionProviders.
 */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);
}
