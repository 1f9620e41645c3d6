// Stand-in for the app's analytics service, which can't be had here: each event is written to the log.
package com.valsarex.limeiptv.Analytics;

import android.content.Context;
import android.util.Log;

/**
 * Product analytics events. The analytics service is a stand-in: events go to the log.
 */
public class EventUtils {

    /**
     * Writes one info line tagged EventUtils with the id, name and source as given; nulls print as
     * "null".
     */
    public static void ampTransitionToChannel(Context context, long chanId, String channelName, String source) {
        Log.i("EventUtils", "transition to channel id=" + chanId + " name=" + channelName + " source=" + source);
    }
}
