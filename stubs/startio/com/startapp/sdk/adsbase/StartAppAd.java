// Stand-in for the Start.io SDK (com.startapp.sdk.adsbase.StartAppAd), which is not served here.
// The real call may show a "return" ad on leaving; the stand-in shows none and touches no network.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    private StartAppAd() {
    }

    public static void onBackPressed(Context context) {
        Log.d("StartAppAd", "onBackPressed: no return ad");
    }
}
