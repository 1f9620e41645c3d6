/*
 * Background service that sends one HTTP request to a tracking URL for each incoming intent and
 * reports the outcome through an optional PendingIntent supplied by the caller. The extras of each
 * intent are read into a TrackingHolder, and the cleaned URL must begin with "http". A Retrofit
 * client from RetrofitXmlClient, set up with the requested cookie and user-agent settings, then
 * issues the call synchronously. The caller gets TRACKING_RESULT_OK for a successful HTTP response
 * and TRACKING_RESULT_ERROR for a refused URL, a non-success status or a thrown exception. On
 * Android O and later the service moves itself to the foreground when created.
 */
package ru.welsavia.admodule.tracking;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.api.TrackingApi;

public class TrackingService extends IntentService {

    private static final String TAG = TrackingService.class.getSimpleName();

    /**
     * Extra flag for {@link TrackingService} telling
     * whether the tracked request should send cookies.
     */
    public static final String EXTRA_TRACKING_SEND_COOKIES = "traking_send_cookies";

    /**
     * Extra for {@link TrackingService} which keeps
     * user agent for tracked request.
     */
    public static final String EXTRA_USER_AGENT = "user_agent";

    /**
     * Extra for {@link TrackingService} which keeps
     * tracking url to send a request.
     */
    public static final String EXTRA_TRACKING_URL = "tracking_url";

    /**
     * Extra for {@link TrackingService} to identify
     * tracking type the result was sent from.
     *
     */
    public static final String EXTRA_TRACKING_TYPE = "tracking_type";

    /**
     * Extra for {@link TrackingService} which keeps
     * broadcast {@link PendingIntent} that notify
     * subscribers about tracking result.
     */
    public static final String EXTRA_PENDING_BROADCAST = "pending_broadcast";

    //Tracking success result
    public static final int TRACKING_RESULT_OK = 660;
    //Tracking error result
    public static final int TRACKING_RESULT_ERROR = 662;
    private static final String BASE_URL_START = "http";
    private static final boolean LOCAL_LOG = false;

    public TrackingService() {
        // IntentService uses this name for its worker thread; intents are handled one at a time on
        // that thread.
        super(TrackingService.class.getSimpleName());
    }

    /**
     * Delivers the result as the PendingIntent's result code. A null PendingIntent means the
     * caller wants no report. A cancelled one is only logged, so a stale receiver cannot make
     * intent handling fail.
     */
    private void sendPendingBroadcast(@Nullable PendingIntent pendingBroadcast, int result) {
        if (pendingBroadcast != null) {
            try {
                pendingBroadcast.send(result);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "Pending broadcast can't be sent because it was canceled.", e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later a foreground notification needs a registered channel, so the
        // channel is created before the builder refers to its id.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_id";
            String CHANNEL_NAME = "channel_name";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // If getSystemService returns null, channel creation is skipped, but the notification
            // is still built and posted.
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            notificationBuilder.setContentTitle("")
                    .setContentText("");

            Notification notification = notificationBuilder.build();
            // Keeps the service in the foreground under notification id 1 while it runs; the title
            // and text are empty.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent workIntent) {
        // A null intent is ignored and no broadcast is sent.
        if (workIntent != null) {
            final TrackingHolder trackingHolder = TrackingHolder.fromIntent(workIntent);

            // A URL with a non-http scheme is rejected before any network work, and the caller
            // gets TRACKING_RESULT_ERROR at once.
            if (!trackingHolder.trackingUrl.startsWith(BASE_URL_START)){
                sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
            } else {

                Context context = getApplicationContext();
                // The client's cookie handling and User-Agent come from this intent's extras, so
                // different intents can use different settings.
                Retrofit client =  RetrofitXmlClient.getClient(context, trackingHolder.trackerSendCookies, trackingHolder.userAgent);

                TrackingApi service = client.create(TrackingApi.class);
                Call<ResponseBody> call = service.trackRequest(trackingHolder.trackingUrl);
                // The request runs on this worker thread, so the service stays up until the result
                // broadcast is sent.
                try {
                    Response<ResponseBody> response = call.execute();
                    // isSuccessful means a status from 200 to 299; a 404 or 500 response reports
                    // TRACKING_RESULT_ERROR.
                    if (response.isSuccessful()) {
                        sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_OK);
                    } else {
                        sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
                    }
                } catch (Exception e) {
                    sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
                }

            }
        }
    }

    /**
     * Holder to get parsed data for tracking from Intent.
     */
    private static class TrackingHolder {

        final String userAgent;
        final String trackingUrl;
        final String trackingType;
        final PendingIntent pendingBroadcast;
        final boolean trackerSendCookies;

        private TrackingHolder(String userAgent, String trackingUrl, String trackingType,
                               PendingIntent broadcast, boolean trackerSendCookies) {
            this.userAgent = userAgent;
            this.trackingUrl = trackingUrl;
            this.trackingType = trackingType;
            this.pendingBroadcast = broadcast;
            this.trackerSendCookies = trackerSendCookies;
        }

        static TrackingHolder fromIntent(Intent data) {
            return new TrackingHolder(data.getStringExtra(EXTRA_USER_AGENT),
                    data.getStringExtra(EXTRA_TRACKING_URL).replaceAll("\\s", ""),
                    data.getStringExtra(EXTRA_TRACKING_TYPE),
                    data.getParcelableExtra(EXTRA_PENDING_BROADCAST),
                    data.getBooleanExtra(EXTRA_TRACKING_SEND_COOKIES, false));
        }

        @Override
        public String toString() {
            return " type = " + trackingType + "; trackedUrl = " + trackingUrl + "; pendingBroadcast = " + pendingBroadcast + "; sendCookies = " + trackerSendCookies;
        }
    }
}
