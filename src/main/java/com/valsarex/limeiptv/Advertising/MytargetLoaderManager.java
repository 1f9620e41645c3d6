/*
 * Keeps one myTarget request in flight through a process-wide singleton. loadMytargetAd makes a
 * fresh InstreamAd, sends a request ping and event, and arms a timeout. The shared listener then
 * accepts events only for the current ad while isLoading is set. Whichever comes first of load, no
 * ad, error or timeout clears isLoading and the pending timeout, so the callback runs once per
 * load and later answers are ignored. The request and answer pings reuse one params list, cleared
 * before each use.
 */
package com.valsarex.limeiptv.Advertising;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.my.target.instreamads.InstreamAd;
import com.valsarex.limeiptv.Analytics.EventAppCenter;
import com.valsarex.limeiptv.Analytics.MediascopeRequest;
import com.valsarex.limeiptv.Data.SettingsData;

import java.util.ArrayList;

/**
 * Loads a myTarget instream ad in the background for BackgroundAdManager. The result goes to the
 * callback: adLoaded("mytarget"), or adNotLoaded on no ad, an error or no answer within 10000 ms.
 */
public class MytargetLoaderManager {

    /**
     * The block id given to every InstreamAd that loadMytargetAd creates.
     */
    private static final int BLOCK_ID = 605758;

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static MytargetLoaderManager instance = null;

    /**
     * The ad of the latest load; listener events for any other ad are dropped.
     */
    private InstreamAd instreamAd;
    private BackgroundAdCallback callback;

    /**
     * True from loadMytargetAd until the first answer, no-ad, error or timeout.
     */
    private boolean isLoading;

    /**
     * Bound to the looper of the thread that first calls getInstance, so the timeout runs on that
     * thread.
     */
    private Handler errorHandler = new Handler();

    private ArrayList<String[]> params = new ArrayList<>();
    private MediascopeRequest logRequest;
    private String adsIdentity;

    private MytargetLoaderManager() {
    }

    public static MytargetLoaderManager getInstance() {
        if (instance == null) instance = new MytargetLoaderManager();
        return instance;
    }

    public InstreamAd getInstreamAd() {
        return instreamAd;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setCallback(BackgroundAdCallback callback) {
        this.callback = callback;
    }

    /** BackgroundAdManager keeps the loaded state itself (isMytargetLoaded); nothing here needs it. */
    public void setIsLoaded(boolean isLoaded) {
    }

    /**
     * Clearing the timeout and isLoading first turns any later event for this load into a no-op.
     * The failure event uses the same subject as the success event in onLoad, with adsAnswer "no".
     */
    private void onAdLoadFail() {
        errorHandler.removeCallbacksAndMessages(null);
        isLoading = false;

        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - ответ").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("mytarget").adsSDK("mytarget").adsAnswer("no").build());

        callback.adNotLoaded();
    }

    private InstreamAd.InstreamAdListener listener = new InstreamAd.InstreamAdListener() {
        @Override
        public void onLoad(@NonNull InstreamAd ad) {
            // An answer to an older request is dropped.
            if (ad != instreamAd || !isLoading) return;
            errorHandler.removeCallbacksAndMessages(null);
            isLoading = false;

            if (params.size() > 0) params.clear();
            params.add(new String[] {"adsst", "answer"});
            params.add(new String[] {"adstp", "mytarget"});
            params.add(new String[] {"adsid", adsIdentity});
            params.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            // typ true is MediascopeRequest's event ping; logRequest is a fresh object for each
            // load, so vcid, evtp and show go out as 0.
            logRequest.request(true, 0, 0, params);

            EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - ответ").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("mytarget").adsSDK("mytarget").adsAnswer("yes").build());

            callback.adLoaded("mytarget");
        }

        @Override
        public void onNoAd(@NonNull String reason, @NonNull InstreamAd ad) {
            // Same guard as onLoad, so a no-ad or error for a replaced or timed-out ad does
            // nothing.
            if (ad == instreamAd && isLoading) onAdLoadFail();
        }

        @Override
        public void onError(@NonNull String reason, @NonNull InstreamAd ad) {
            if (ad == instreamAd && isLoading) onAdLoadFail();
        }

        @Override
        public void onComplete(@NonNull String section, @NonNull InstreamAd ad) {
        }

        @Override
        public void onBannerStart(@NonNull InstreamAd ad, @NonNull InstreamAd.InstreamAdBanner banner) {
        }

        @Override
        public void onBannerComplete(@NonNull InstreamAd ad, @NonNull InstreamAd.InstreamAdBanner banner) {
        }

        @Override
        public void onBannerResume(@NonNull InstreamAd ad, @NonNull InstreamAd.InstreamAdBanner banner) {
        }

        @Override
        public void onBannerPause(@NonNull InstreamAd ad, @NonNull InstreamAd.InstreamAdBanner banner) {
        }

        @Override
        public void onBannerTimeLeftChange(float timeLeft, float duration, @NonNull InstreamAd ad) {
        }
    };

    /**
     * Each call replaces the ad of the previous one. The callback must be set first.
     */
    public void loadMytargetAd(Context context, String adsIdentity) {
        // Stored for onLoad, which sends the same adsIdentity in its answer ping.
        this.adsIdentity = adsIdentity;
        logRequest = new MediascopeRequest(context);

        // Set before load() so the listener's guard already passes if the SDK answers at once. The
        // old timeout is cancelled so it cannot fail this new load.
        isLoading = true;
        errorHandler.removeCallbacksAndMessages(null);

        // Replacing the field makes events of the previous ad fail the listener's identity check.
        // The listener is set before load() so no answer is missed.
        instreamAd = new InstreamAd(BLOCK_ID, context);
        instreamAd.useDefaultPlayer();
        instreamAd.setListener(listener);
        instreamAd.load();

        if (params.size() > 0) params.clear();
        params.add(new String[] {"adsst", "request"});
        params.add(new String[] {"adstp", "mytarget"});
        params.add(new String[] {"adsid", adsIdentity});
        params.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
        logRequest.request(true, 0, 0, params);

        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - запрос").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("mytarget").adsSDK("mytarget").build());

        // Fires only if the load is still pending after 10000 ms; a load or failure removes it
        // first.
        errorHandler.postDelayed(() -> {
            if (isLoading) onAdLoadFail();
        }, 10000);
    }
}
