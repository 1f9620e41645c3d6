/*
 * Turns playback analytics callbacks into query-string URLs for a tracking server and hands each
 * one to TrackingService through an intent, using a small state machine. Each public callback is
 * forwarded to the current TrackerState. That state either builds a URL of the form
 * serverUrl?event=...&sid=... with event-specific parameters, sends it and may switch state, or
 * only logs a warning. States run from EmptyState to StartedState after startSession, then to
 * AdvertState after an ad block and to VideoState after play or an ad error. From VideoState, end
 * leads back to StartedState, while endSession or a playback error leads to EmptyState. The
 * session id lives on the tracker: it is set at startSession and cleared when the session closes.
 */
package ru.welsavia.channelone.tv1player.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ru.welsavia.admodule.tracking.TrackingService;
import ru.welsavia.channelone.tv1player.publicAPI.AnalyticsTrackerCallbacks;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.util.ConnectionCheckUtils;
import ru.welsavia.channelone.tv1player.util.DeviceChecker;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class ChanneloneTracker implements AnalyticsTrackerCallbacks {
    private static final String TAG = "ChanneloneTracker";

    /**
     * Used here as the location value in the error environment JSON.
     */
    public static final String OS_TYPE = "android";

    private static final String PLAYER_NAME = "tv1mobile/android";
    private static final String PLAYER_VERSION = "2.5.3";
    private static final String PLAYER_LOCATION = "android";

    /**
     * Values of the event= parameter. Note that the ad error event is sent as adserror.
     */
    private static final String EVENT_START_SESSION = "startSession";
    private static final String EVENT_ADVERT_BLOCK = "advertBlock";
    private static final String EVENT_ADVERT = "advert";
    private static final String EVENT_ADVERT_ERROR = "adserror";
    private static final String EVENT_ADVERT_CLICK = "advertClick";
    private static final String EVENT_PLAY = "play";
    private static final String EVENT_MIDDLE = "middle";
    private static final String EVENT_END = "end";
    private static final String EVENT_END_SESSION = "endSession";
    private static final String EVENT_PLAYING = "playing";
    private static final String EVENT_ERROR = "error";

    private static final String DEFAULT_SERVER_URL = "http://tracking-stats.example/vod2/";

    /**
     * Query keys include their trailing '=', so each value is appended directly after its key.
     * PARAM_FLASH and PARAM_ADBLOCK have no '=' because they are JSON keys inside the env payload,
     * not query keys.
     */
    private static final String PARAM_SID = "sid=";
    private static final String PARAM_PLAYER = "player=";
    private static final String PARAM_VERSION = "version=";
    private static final String PARAM_LOCATION = "location=";
    private static final String PARAM_UID = "uid=";
    private static final String PARAM_ENVIRONMENT = "env=";
    private static final String PARAM_CONTENT_TYPE = "ctype=";
    private static final String PARAM_AD_POSITION = "adPosition=";
    private static final String PARAM_TYPE = "type=";
    private static final String PARAM_AD_COUNT = "adCount=";
    private static final String PARAM_TIME = "time=";
    private static final String PARAM_EVENT = "event=";
    private static final String PARAM_FLASH = "flash";
    private static final String PARAM_ADBLOCK = "adblock";
    private static final String PARAM_ID = "id=";
    private static final String PARAM_ERROR = "error=";

    /**
     * Current state. It starts as EmptyState and is replaced by a fresh instance on each
     * transition.
     */
    private TrackerState mState;
    private Context mContext;
    /**
     * Null outside a session. startSession sets it, the session-closing handlers clear it, and
     * every event URL carries it as sid.
     */
    private String mSessionId;
    private String mServerUrl;
    private ContentType contentType;

    /**
     * Send tracking to default server
     */
    public ChanneloneTracker(Context context, ContentType contentType) {
        this(context, contentType, DEFAULT_SERVER_URL);
    }

    /**
     * Send tracking to the custom server
     */
    public ChanneloneTracker(Context context, ContentType contentType, String serverUrl) {
        // No session exists yet, so only startSession and error have any effect at first.
        mState = new EmptyState(this);
        this.mContext = context;
        this.contentType = contentType;
        this.mServerUrl = serverUrl;
    }

    private String getContentType() {
        return contentType.toString();
    }

    /**
     * URL-encodes the exception message as UTF-8. A null message makes URLEncoder throw
     * NullPointerException, which the broad catch turns into an empty string, so error= is then
     * sent with no value.
     */
    private String getEncodedError(Exception e) {
        String error;
        try {
            error = URLEncoder.encode(e.getMessage(), "utf-8");
        } catch (Exception e1) {
            error = "";
        }
        return error;
    }

    /**
     * Builds the env parameter: a JSON object with flash and adblock both set to 0, URL-encoded so
     * its braces, quotes and commas survive in a query string. If encoding fails, the parameter is
     * empty.
     */
    private String getEnvironment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PARAM_FLASH, 0);
            jsonObject.put(PARAM_ADBLOCK, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String environment = "";
        try {
            environment = URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return environment;
    }

    /**
     * Builds the env payload used with error reports. It holds the player version and name,
     * whether the content is live, the OS and its release, manufacturer and model, the tablet
     * check, the location, fixed mobile and touchable flags and the connection check result, all
     * URL-encoded as UTF-8.
     */
    private String getErrorEnvironment(ContentType contentType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("player_version", PLAYER_VERSION);
            jsonObject.put("player_ident", PLAYER_NAME);
            // True only for ContentType.LIVE; any other value, including null, gives false.
            jsonObject.put("live", contentType == ContentType.LIVE);
            jsonObject.put("os", "android");
            jsonObject.put("os_ver", Build.VERSION.RELEASE);
            jsonObject.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            jsonObject.put("device_type", DeviceChecker.isTablet());
            jsonObject.put("location", OS_TYPE);
            jsonObject.put("mobile", true);
            jsonObject.put("touchable", true);
            jsonObject.put("carrier", ConnectionCheckUtils.checkConnection());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String environment = "";
        try {
            environment = URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return environment;
    }

    /**
     * Sends without checking any player state. Each URL travels as the tracking_url extra, and
     * tracking_type is set to this class's TAG.
     */
    private void sendTrackingUrlToService(String url) {
        Loggi.d(TAG, "sendTrackingUrlToService url=" + url);
        Intent intent = new Intent(mContext, TrackingService.class);
        intent.putExtra("tracking_url", url);
        intent.putExtra("tracking_type", TAG);
        ContextCompat.startForegroundService(mContext, intent);
    }

    /**
     * Called only by the states. The new state handles the next callback onward.
     */
    private void setState(TrackerState state) {
        mState = state;
    }

    /**
     * Every callback below only forwards to mState, so the outcome depends on the state at call
     * time.
     */
    @Override
    public void advert(AdPosition adPosition) {
        mState.advert(adPosition);
    }

    @Override
    public void advertBlock(AdPosition adPosition, int adCount) {
        mState.advertBlock(adPosition, adCount);
    }

    @Override
    public void advertClick(AdPosition adPosition) {
        mState.advertClick(adPosition);
    }

    @Override
    public void advertError(AdPosition adPosition, AdErrorTypes type, Throwable throwable) {
        mState.advertError(adPosition, type, throwable);
    }

    @Override
    public void end() {
        mState.end();
    }

    @Override
    public void endSession() {
        mState.endSession();
    }

    @Override
    public void error(Exception e) {
        mState.error(e);
    }

    /**
     * Returns this tracker itself, for registration as a player's analytics listener.
     */
    public AnalyticsTrackerCallbacks getPlayerListener() {
        return this;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public void middle() {
        mState.middle();
    }

    @Override
    public void play() {
        mState.play();
    }

    @Override
    public void playing(int timeSec) {
        mState.playing(timeSec);
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    @Override
    public void startSession(int videoId, int videoType) {
        mState.startSession(videoId, videoType);
    }

    /**
     * Base of all states. Every callback logs a warning and does nothing, so each subclass
     * overrides only the calls valid in its state, and all others are dropped.
     */
    private static abstract class TrackerState implements AnalyticsTrackerCallbacks {
        protected static final String TAG = "TrackerState";

        /**
         * Back reference used to read the server URL and session id, send URLs and switch states.
         */
        protected final ChanneloneTracker mTracker;

        public TrackerState(ChanneloneTracker tracker) {
            mTracker = tracker;
        }

        /**
         * Produces, for example, "Can't middle the ad in state StartedState", using the concrete
         * subclass's simple name whatever the action.
         */
        private void logUnsupportedActionCall(String action) {
            Loggi.w(TAG, String.format("Can't %s the ad in state %s", action, this.getClass().getSimpleName()));
        }

        @Override
        public void startSession(int videoId, int videoType) {
            logUnsupportedActionCall("startSession");
        }

        @Override
        public void advertBlock(AdPosition adPosition, int adCount) {
            logUnsupportedActionCall("advertBlock");
        }

        @Override
        public void advert(AdPosition adPosition) {
            logUnsupportedActionCall("advert");
        }

        @Override
        public void advertError(AdPosition adPosition, AdErrorTypes type, Throwable throwable) {
            logUnsupportedActionCall("adserror");
        }

        @Override
        public void advertClick(AdPosition adPosition) {
            logUnsupportedActionCall("advertClick");
        }

        @Override
        public void play() {
            logUnsupportedActionCall("play");
        }

        @Override
        public void middle() {
            logUnsupportedActionCall("middle");
        }

        @Override
        public void end() {
            logUnsupportedActionCall("end");
        }

        @Override
        public void endSession() {
            logUnsupportedActionCall("endSession");
        }

        @Override
        public void error(Exception e) {
            logUnsupportedActionCall("error");
        }

        @Override
        public void playing(int currentPlayTime) {
            logUnsupportedActionCall("playing");
        }
    }

    /**
     * State before a session and after one closes. It accepts startSession, which opens a session,
     * and error, which reports a failure; everything else is ignored.
     */
    private static class EmptyState extends TrackerState {

        public EmptyState(ChanneloneTracker tracker) {
            super(tracker);
        }

        /**
         * Reports an error outside a session as event=startSession with error= and the error
         * environment appended, instead of the normal start parameters.
         */
        @Override
        public void error(Exception e) {
            Loggi.i(TAG, "exception=" + e.toString());
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_START_SESSION)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_ERROR)
                    .append(mTracker.getEncodedError(e))
                    .append("&")
                    .append(PARAM_ENVIRONMENT)
                    .append(mTracker.getErrorEnvironment(mTracker.contentType));
            mTracker.sendTrackingUrlToService(builder.toString());
            // Clears the id and installs a fresh EmptyState, so the next startSession can open a
            // new session.
            mTracker.setSessionId(null);
            mTracker.setState(new EmptyState(mTracker));
        }

        /**
         * Opens a session: creates a new session id, sends the start event with player details,
         * environment, content type and ids, then moves to StartedState.
         */
        @Override
        public void startSession(int videoId, int videoType) {
            Loggi.i(TAG, "call startSession videoId=" + videoId + " videoType=" + videoType);
            long timestamp = System.currentTimeMillis();
            String uid = TrackerSettings.getUserId();
            // Example: time 1000 ms, stored user id U, videoId 42 and videoType 1 give the sid
            // 1000:U:42:1. Repeated starts of the same video differ as long as their millisecond
            // timestamps differ.
            String newSessionId = timestamp + ":" + uid + ":" + videoId + ":" + videoType;
            mTracker.setSessionId(newSessionId);

            // In this URL, uid= carries the videoId, id= carries the stored user id, and ctype
            // comes from the ContentType's toString.
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_START_SESSION)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_VERSION)
                    .append(PLAYER_VERSION)
                    .append("&")
                    .append(PARAM_PLAYER)
                    .append(PLAYER_NAME)
                    .append("&")
                    .append(PARAM_LOCATION)
                    .append(PLAYER_LOCATION)
                    .append("&")
                    .append(PARAM_UID)
                    .append(videoId)
                    .append("&")
                    .append(PARAM_ENVIRONMENT)
                    .append(mTracker.getEnvironment())
                    .append("&")
                    .append(PARAM_CONTENT_TYPE)
                    .append(mTracker.getContentType())
                    .append("&")
                    .append(PARAM_ID)
                    .append(TrackerSettings.getUserId());

            mTracker.sendTrackingUrlToService(builder.toString());
            // In StartedState a second startSession is ignored, and only endSession returns the
            // tracker to EmptyState; error is also ignored there.
            mTracker.setState(new StartedState(mTracker));
        }
    }

    /**
     * Session open, with no ad block running and no content playing. It accepts advertBlock,
     * advertError, play and endSession; error, playing, middle and end only log.
     */
    private static class StartedState extends TrackerState {

        public StartedState(ChanneloneTracker tracker) {
            super(tracker);
        }

        /**
         * Reports the block's position and ad count, e.g. adPosition=preroll&adCount=2 for a
         * preroll of two. It then moves to AdvertState, where single ads are reported.
         */
        @Override
        public void advertBlock(AdPosition adPosition, int adCount) {
            Loggi.i(TAG, "call advertBlock adPosition=" + adPosition + " adCount=" + adCount);

            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_ADVERT_BLOCK)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_AD_POSITION)
                    .append(adPosition)
                    .append("&")
                    .append(PARAM_AD_COUNT)
                    .append(adCount);
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setState(new AdvertState(mTracker));
        }

        /**
         * An ad error here skips the ad phase. It reports the position and the error label, e.g.
         * type=err_vast, and goes straight to VideoState so content events are accepted.
         */
        @Override
        public void advertError(AdPosition adPosition, AdErrorTypes type, Throwable throwable) {
            Loggi.i(TAG, "call advertError adPosition=" + adPosition);

            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_ADVERT_ERROR)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_AD_POSITION)
                    .append(adPosition)
                    .append("&")
                    .append(PARAM_TYPE)
                    .append(type.toString());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setState(new VideoState(mTracker));
        }

        /**
         * The URL is built before the id is cleared, so the sid is still present in the endSession
         * event; the tracker then returns to EmptyState.
         */
        @Override
        public void endSession() {
            Loggi.i(TAG, "call endSession");

            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_END_SESSION)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setSessionId(null);
            mTracker.setState(new EmptyState(mTracker));
        }

        /**
         * Content starts without ads: sends play and moves to VideoState.
         */
        @Override
        public void play() {
            Loggi.i(TAG, "call play");

            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_PLAY)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setState(new VideoState(mTracker));
        }
    }

    /**
     * Ad block in progress. It reports each ad and at most one click per block, and it leaves on
     * play, advertError or endSession.
     */
    private static class AdvertState extends TrackerState {

        /**
         * Reset only by entering a new AdvertState, so a second click in the same block sends
         * nothing.
         */
        private boolean isAdvertClicked = false;

        public AdvertState(ChanneloneTracker tracker) {
            super(tracker);
        }

        /**
         * Content starts after the ads: sends play and moves to VideoState.
         */
        @Override
        public void play() {
            Loggi.i(TAG, "call play");
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_PLAY)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setState(new VideoState(mTracker));
        }

        /**
         * Ending during ads sends endSession with the sid still set, then clears the id and
         * returns to EmptyState.
         */
        @Override
        public void endSession() {
            Loggi.i(TAG, "call endSession");
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_END_SESSION)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setSessionId(null);
            mTracker.setState(new EmptyState(mTracker));
        }

        /**
         * An ad error ends the ad phase by moving to VideoState, so further advert calls in this
         * block are ignored.
         */
        @Override
        public void advertError(AdPosition adPosition, AdErrorTypes type, Throwable throwable) {
            Loggi.i(TAG, "call advertError adPosition=" + adPosition);

            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_ADVERT_ERROR)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_AD_POSITION)
                    .append(adPosition)
                    .append("&")
                    .append(PARAM_TYPE)
                    .append(type.toString());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setState(new VideoState(mTracker));
        }

        @Override
        public void advertClick(AdPosition adPosition) {
            // The flag is set before sending, so repeated clicks within one block report only
            // once.
            if (!isAdvertClicked) {
                isAdvertClicked = true;
                Loggi.i(TAG, "call advertClick adPosition=" + adPosition);
                StringBuilder builder
                        = new StringBuilder(mTracker.getServerUrl())
                        .append("?")
                        .append(PARAM_EVENT)
                        .append(EVENT_ADVERT_CLICK)
                        .append("&")
                        .append(PARAM_SID)
                        .append(mTracker.getSessionId())
                        .append("&")
                        .append(PARAM_AD_POSITION)
                        .append(adPosition);
                mTracker.sendTrackingUrlToService(builder.toString());
            }
        }

        /**
         * Stays in AdvertState, so several ads in one block each produce their own advert event.
         */
        @Override
        public void advert(AdPosition adPosition) {
            Loggi.i(TAG, "call advert adPosition=" + adPosition);
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_ADVERT)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_AD_POSITION)
                    .append(adPosition);
            mTracker.sendTrackingUrlToService(builder.toString());
        }
    }

    /**
     * Content playing. It reports playing time, middle, end, errors and endSession; ad events are
     * ignored here.
     */
    private static class VideoState extends TrackerState {

        public VideoState(ChanneloneTracker tracker) {
            super(tracker);
        }

        /**
         * Progress report in seconds, e.g. time=30. The state does not change, so the report can
         * repeat.
         */
        @Override
        public void playing(int timeSec) {
            Loggi.i(TAG, "call playing: timeSec=" + timeSec);
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_PLAYING)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_TIME)
                    .append(timeSec);
            mTracker.sendTrackingUrlToService(builder.toString());
        }

        /**
         * A playback error closes the session: it reports event=startSession with error= and the
         * error environment, clears the id and returns to EmptyState.
         */
        @Override
        public void error(Exception e) {
            Loggi.i(TAG, "exception=" + e.toString());
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_START_SESSION)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId())
                    .append("&")
                    .append(PARAM_ERROR)
                    .append(mTracker.getEncodedError(e))
                    .append("&")
                    .append(PARAM_ENVIRONMENT)
                    .append(mTracker.getErrorEnvironment(mTracker.contentType));
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setSessionId(null);
            mTracker.setState(new EmptyState(mTracker));
        }

        /**
         * Sends endSession with the sid, then clears it and returns to EmptyState, in the same way
         * as the other session-closing handlers.
         */
        @Override
        public void endSession() {
            Loggi.i(TAG, "call endSession");
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_END_SESSION)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setSessionId(null);
            mTracker.setState(new EmptyState(mTracker));
        }

        /**
         * Content finished: sends end and returns to StartedState, where a further ad block,
         * another play or endSession may follow.
         */
        @Override
        public void end() {
            Loggi.i(TAG, "call end");
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_END)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId());
            mTracker.sendTrackingUrlToService(builder.toString());
            mTracker.setState(new StartedState(mTracker));
        }

        /**
         * Keeps the state, so each call sends another middle event.
         */
        @Override
        public void middle() {
            Loggi.i(TAG, "call middle");
            StringBuilder builder
                    = new StringBuilder(mTracker.getServerUrl())
                    .append("?")
                    .append(PARAM_EVENT)
                    .append(EVENT_MIDDLE)
                    .append("&")
                    .append(PARAM_SID)
                    .append(mTracker.getSessionId());
            mTracker.sendTrackingUrlToService(builder.toString());
        }
    }
}
