/*
 * Loads a myTarget instream ad with the default player for immediate display. `loadMytargetAd`
 * creates a fresh `InstreamAd` for the fixed block, attaches the shared listener, starts loading,
 * logs the request and arms a 3-second fallback. The context must implement `IForegroundLoader`:
 * `onLoad` passes the loaded ad to `showMytargetAd`, while `onNoAd` and the fallback call
 * `adNotLoaded`. Both listener outcomes cancel the fallback first. A single `params` list is
 * cleared and refilled for every report.
 */
package com.valsarex.limeiptv.Advertising;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.valsarex.limeiptv.Analytics.EventAppCenter;
import com.valsarex.limeiptv.Analytics.MediascopeRequest;
import com.valsarex.limeiptv.Data.SettingsData;
import com.my.target.instreamads.InstreamAd;

import java.util.ArrayList;

public class MytargetForegroundManager {

    private static final String LOG_TAG = "lhd_ads_mytarget_front";
    /**
     * Every `InstreamAd` built here uses this one slot id.
     */
    private static final int BLOCK_ID = 605758;

    private Context context;

    /**
     * Holds the most recently created ad and is replaced on each load.
     */
    private InstreamAd ad;
    private IForegroundLoader activity;

    /**
     * Stays null until the first `loadMytargetAd` call, which creates it once and keeps it for
     * later calls.
     */
    private Handler errorHandler;

    private ArrayList<String[]> params;
    private MediascopeRequest logRequest;
    private String adsIdentity;

    public MytargetForegroundManager(Context context) {

        this.context = context;
        // Throws `ClassCastException` if the context does not implement `IForegroundLoader`.
        this.activity = (IForegroundLoader) context;

        params = new ArrayList<>();
        logRequest = new MediascopeRequest(context);
    }

    /**
     * One listener instance is shared by every `InstreamAd` this class creates.
     */
    private InstreamAd.InstreamAdListener listener = new InstreamAd.InstreamAdListener()
    {
        @Override
        public void onLoad(@NonNull InstreamAd instreamAd)
        {
            // Cancels the pending fallback before reporting success.
            disposeErrorHandler();

            if(params.size() > 0) {
                params.clear();
            }

            params.add(new String[] {"adsst", "answer"});
            params.add(new String[] {"adstp", "mytarget"});
            params.add(new String[] {"adsid", adsIdentity});
            params.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            logRequest.request(true, 0, 0, params);

            EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - ответ").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("mytarget").adsSDK("mytarget").adsAnswer("yes").build());

            // The ad that has loaded is shown, even when a later loadMytargetAd replaced the field.
            activity.showMytargetAd(instreamAd);
        }

        // Left empty, so an error reported here does not cancel the fallback, and `adNotLoaded`
        // still comes from `errorRunnable` after 3000 ms.
        @Override
        public void onError(@NonNull String reason, @NonNull InstreamAd instreamAd) {

        }

        // No `MediascopeRequest` answer is logged here, only the `EventAppCenter` event with
        // answer "no".
        @Override
        public void onNoAd(@NonNull String reason, @NonNull InstreamAd instreamAd)
        {

            disposeErrorHandler();

            EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - ответ").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("mytarget").adsSDK("mytarget").adsAnswer("no").build());

            activity.adNotLoaded();
        }

        // The playback callbacks from here on are left empty, so this class ignores banner and
        // completion events.
        @Override
        public void onComplete(@NonNull String section, @NonNull InstreamAd instreamAd) {

        }

        @Override
        public void onBannerStart(@NonNull InstreamAd instreamAd, @NonNull InstreamAd.InstreamAdBanner instreamAdBanner) {

        }

        @Override
        public void onBannerComplete(@NonNull InstreamAd instreamAd, @NonNull InstreamAd.InstreamAdBanner instreamAdBanner) {

        }

        @Override
        public void onBannerResume(@NonNull InstreamAd instreamAd, @NonNull InstreamAd.InstreamAdBanner instreamAdBanner) {

        }

        @Override
        public void onBannerPause(@NonNull InstreamAd instreamAd, @NonNull InstreamAd.InstreamAdBanner instreamAdBanner) {

        }

        @Override
        public void onBannerTimeLeftChange(float timeLeft, float duration, @NonNull InstreamAd instreamAd) {

        }
    };

    /**
     * Does nothing before the first load, while `errorHandler` is still null.
     */
    private void disposeErrorHandler() {

        if(errorHandler != null) {
            errorHandler.removeCallbacks(errorRunnable);
        }
    }

    /**
     * A single instance, so `removeCallbacks(errorRunnable)` can find whatever is pending.
     */
    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {

            activity.adNotLoaded();
        }
    };

    public void loadMytargetAd(String adsIdentity) {

        this.adsIdentity = adsIdentity;
        // Each call builds a new ad. A previous ad keeps the shared listener, so its late answers
        // still reach the activity.
        ad = new InstreamAd(BLOCK_ID, context);

        ad.useDefaultPlayer();
        ad.setListener(listener);
        // `load()` starts asynchronously, so the request report below is sent after loading has
        // begun.
        ad.load();

        if(params.size() > 0) {
            params.clear();
        }

        params.add(new String[] {"adsst", "request"});
        params.add(new String[] {"adstp", "mytarget"});
        params.add(new String[] {"adsid", this.adsIdentity});
        params.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
        logRequest.request(true, 0, 0, params);

        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - запрос").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("mytarget").adsSDK("mytarget").build());

        // One Handler serves every call, so disposeErrorHandler removes any pending fallback, and
        // an earlier call's fallback doesn't fire early for this one.
        disposeErrorHandler();
        if (errorHandler == null) errorHandler = new Handler();
        // The 3000 ms fallback calls `adNotLoaded` unless `onLoad` or `onNoAd` cancels it first.
        errorHandler.postDelayed(errorRunnable, 3000);
    }
}
