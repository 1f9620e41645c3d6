/*
 * Base class for a periodic statistics tracker. A Handler on the constructing thread calls the
 * subclass's trackEvent every interval, starting one interval after construction, until
 * dismissTracker cancels it. Subclasses build a URL and pass it to sendTrackingUrlToService, which
 * starts the given service only while the player is in the STARTED, ADVERT or RESTRICTION state.
 * Subclasses record each send with updateLastSentTime, so getTimeFromLastStatisticSend can report
 * the seconds since the last one.
 */
package ru.welsavia.channelone.tv1player.publicAPI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.VitrinaTVPlayer;
import ru.welsavia.channelone.tv1player.util.Loggi;

public abstract class SimpleRtTracker implements RtTrackerEvents {

    private static final String TAG = "RtTracker";

    private static final String PREFS_LAST_SENT_TIMESTAMP = "last_sent_timestamp";

    private Context context;
    private String prefsFile;
    private Handler handler;
    private Runnable runnable;
    private VitrinaTVPlayer videoPlayer;
    private int interval;

    public SimpleRtTracker(Context context, VitrinaTVPlayer videoPlayer, int intervalInMs, String prefsFile) {
        // Reposts itself after each trackEvent, so the cycle continues until dismissTracker
        // removes the callback.
        runnable = new Runnable() {
            @Override
            public void run() {
                trackEvent();
                handler.postDelayed(runnable, interval);
            }
        };
        this.context = context;
        this.videoPlayer = videoPlayer;
        this.interval = intervalInMs;
        this.prefsFile = prefsFile;
        // The no-argument Handler binds to the Looper of the calling thread, so the tracker must
        // be constructed on a thread that has one.
        handler = new Handler();
        handler.postDelayed(runnable, intervalInMs);
    }

    public void dismissTracker() {
        // Removing the callback before the handler is dropped cancels the pending run.
        handler.removeCallbacks(runnable);
        handler = null;
        videoPlayer = null;
    }

    protected long getCurrentTimeInUnixTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    protected int getTimeFromLastStatisticSend() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // With no stored timestamp the default is the current time, so the first call returns 0
        // rather than the seconds since the epoch. For example, a stored value 90 500 ms in the
        // past yields 90.
        long lastSentTimestamp = sharedPreferences.getLong(PREFS_LAST_SENT_TIMESTAMP, System.currentTimeMillis());
        return (int) ((System.currentTimeMillis() - lastSentTimestamp) / 1000);
    }

    protected VitrinaTVPlayer getVideoPlayer() {
        return videoPlayer;
    }

    protected void sendTrackingUrlToService(String url, Class trackingServiceClass) {
        Loggi.d(TAG, "trySendTrackingUrlToService url=" + url);
        // In any other player state nothing is started and only the state name is logged.
        if(videoPlayer.getState() == VideoPlayer.State.STARTED || videoPlayer.getState() == VideoPlayer.State.ADVERT || videoPlayer.getState() == VideoPlayer.State.RESTRICTION ) {
            Intent intent = new Intent(context, trackingServiceClass);
            intent.putExtra("tracking_url", url);
            intent.putExtra("tracking_type", TAG);
            ContextCompat.startForegroundService(context, intent);
            Loggi.d(TAG, "sendTrackingUrlToService url=" + url);
        }
        else{
            Loggi.d(TAG,"not send RT, player is " + videoPlayer.getState().name());
        }
    }

    public abstract void trackEvent();

    protected void updateLastSentTime() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(PREFS_LAST_SENT_TIMESTAMP, System.currentTimeMillis()).apply();
    }
}
