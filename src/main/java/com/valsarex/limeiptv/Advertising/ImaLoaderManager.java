/*
 * Preloads an IMA ad in the background and keeps it for later use. `loadAd` resets the state
 * flags, swaps in a new `AdsLoader` and sends a request with a 10-second timeout. The outcome goes
 * to a `BackgroundAdCallback` as `adLoaded(sdkType)` or `adNotLoaded`, and callers can poll
 * `isLoading`, `isAdLoaded` and `getAdsManager`. `isAnswered` and `isHandlerError` coordinate the
 * timeout with the SDK listeners so the callback hears one result per request. `setCallback` must
 * run before `loadAd`, because the failure path and both listeners call the callback without a
 * null check.
 */
package com.valsarex.limeiptv.Advertising;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.valsarex.limeiptv.Analytics.EventAppCenter;
import com.valsarex.limeiptv.Analytics.MediascopeRequest;
import com.valsarex.limeiptv.Data.SettingsData;

import java.util.ArrayList;

/**
 * Класс экземпляра которого загружает рекламу на задний план
 */

public class ImaLoaderManager implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener {

    private static final String LOG_TAG = "lhd_ads_ima_back";

    private Context context;

    private AdsLoader mAdsLoader;
    private AdsManager adsManager;
    private ImaSdkSettings mSdkSettings;
    private ImaSdkFactory mSdkFactory;

    private String adTagUrl;
    private ViewGroup container;

    /**
     * True from `loadAd` until an SDK answer, the timeout, or a failure while creating the loader.
     */
    private boolean isLoading;
    /**
     * Set when either SDK listener fires. The timeout reports failure only while this is still
     * false.
     */
    private boolean isAnswered;
    private boolean isAdLoaded;
    /**
     * Set once the timeout has reported `adNotLoaded`. A late SDK answer still updates the state
     * but skips the callback.
     */
    private boolean isHandlerError;

    /**
     * Returned unchanged in `adLoaded`, so the receiver can tell which SDK produced the ad.
     */
    private String sdkType;

    /**
     * Uses the `Looper` of the constructing thread, so the timeout runs there.
     */
    private Handler errorHandler = new Handler();
    private BackgroundAdCallback callback;

    private MediascopeRequest logRequest;
    private ArrayList<String[]> params;
    private String adstype;
    private String adsIdentity;

    public ImaLoaderManager(Context context, String adTagUrl, ViewGroup container, String sdkType){

        this.adTagUrl = adTagUrl;
        this.container = container;
        this.context = context;
        this.sdkType = sdkType;

        logRequest = new MediascopeRequest(context);
    }

    private void requestAds(){

        // `mSdkFactory` is set in `loadAd`, which calls this method.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(container);

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);

        // The progress stays fixed at 0 of 120, so the SDK sees content that never moves.
        request.setContentProgressProvider(() -> new VideoProgressUpdate(0, 120));

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);

        // Управление временем ожидания загрузки рекламы

        errorHandler.postDelayed(() -> {

            // If no answer has come after 10000 ms and a callback is set, the load is marked
            // failed and reported. With no callback set, nothing changes and `isLoading` stays
            // true.
            if(!isAnswered) {
                if(callback != null) {
                    isHandlerError = true;
                    isLoading = false;
                    callback.adNotLoaded();
                }
            }
        }, 10000);

        // A new list per report: status, type, identity and the epoch time in milliseconds.
        params = new ArrayList<>();
        params.add(new String[] {"adsst", "request"});
        params.add(new String[] {"adstp", adstype});
        params.add(new String[] {"adsid", adsIdentity});
        params.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
        logRequest.request(true, 0, 0, params);

        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - запрос").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("ima").adsSDK("ima").build());

    }

    /**
     * Null until a load succeeds, and reset to null by `onAdError`. `loadAd` does not clear it, so
     * a previous manager stays readable while a new request runs.
     */
    public AdsManager getAdsManager() {
        return adsManager;
    }

    /**
     * True only after `onAdsManagerLoaded`. It is cleared by `loadAd`, by `onAdError`, or through
     * `setAdLoaded`.
     */
    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void loadAd(String adstype, String adsIdentity){

        this.adstype = adstype;
        this.adsIdentity = adsIdentity;

        // All four flags are reset first, so the timeout and the listeners judge this request
        // alone.
        isLoading = true;
        isAdLoaded = false;
        isHandlerError = false;
        isAnswered = false;
        // A timeout still pending from an earlier request would fire early for this one.
        errorHandler.removeCallbacksAndMessages(null);

        mSdkFactory = ImaSdkFactory.getInstance();
        mSdkSettings = mSdkFactory.createImaSdkSettings();
        mSdkSettings.setLanguage("ru");

        // Covers loader creation, listener registration and `requestAds`. Any exception ends the
        // load and reports `adNotLoaded` immediately.
        try{
            // The previous loader's late answer must not overwrite the state of this request.
            if (mAdsLoader != null) {
                mAdsLoader.removeAdsLoadedListener(this);
                mAdsLoader.removeAdErrorListener(this);
            }
            // A new loader is built for every load rather than reused.
            mAdsLoader = mSdkFactory.createAdsLoader(context, mSdkSettings);

            mAdsLoader.addAdsLoadedListener(this);
            mAdsLoader.addAdErrorListener(this);

            requestAds();

        }
        catch (Exception e){
            // `callback` must already be set, or this line throws inside the catch.
            isLoading = false;
            callback.adNotLoaded();
        }
    }

    /**
     * Marks the request as answered and failed. `adNotLoaded` is sent only if the timeout has not
     * already reported it. No `MediascopeRequest` answer is logged on this path.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {

        adsManager = null;
        isLoading = false;
        isAdLoaded = false;
        isAnswered = true;

        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - ответ").
                adsNumber(SettingsData.getInstance().getAdsNumber()).
                adsName("ima").
                adsSDK("ima").
                adsAnswer("no").
                build());

        if(!isHandlerError) {
            callback.adNotLoaded();
        }
        // Cancels the timeout so it cannot report a second result after this answer.
        errorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Logs the answer, stores the manager, marks it loaded and answered, then reports `adLoaded`
     * unless the timeout already reported failure. In that case the ad is still kept and
     * `isAdLoaded` reads true.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

        params = new ArrayList<>();
        params.add(new String[] {"adsst", "answer"});
        params.add(new String[] {"adstp", adstype});
        params.add(new String[] {"adsid", adsIdentity});
        params.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
        logRequest.request(true, 0, 0, params);

        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - ответ").adsNumber(SettingsData.getInstance().getAdsNumber()).
                adsName("ima").
                adsSDK("ima").
                adsAnswer("yes").
                build());

        adsManager = adsManagerLoadedEvent.getAdsManager();

        isLoading = false;
        isAdLoaded = true;
        isAnswered = true;

        if(!isHandlerError) {
            callback.adLoaded(sdkType);
        }
        errorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Changes only the flag. The stored manager and the other flags stay as they are.
     */
    public void setAdLoaded(boolean adLoaded) {
        isAdLoaded = adLoaded;
    }

    /**
     * Needed before `loadAd`, since every result path calls it.
     */
    public void setCallback(BackgroundAdCallback callback) {
        this.callback = callback;
    }
}
