/*
 * Loads an IMA ad and shows it at once. `loadAd` builds SDK settings and an `AdsLoader`, registers
 * this object for both the loaded and the error events, and `requestAds` sends the request with a
 * 5-second fallback. The constructor casts the context to `IForegroundLoader`, and every result
 * goes to it: `showImaAd` with the loaded `AdsManager`, or `adNotLoaded`. Each request and each
 * successful answer is reported to `MediascopeRequest` and to `EventAppCenter`. Either SDK answer
 * removes the pending fallback from the shared `Handler`.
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
 * Загрузчик AdsManager на передний план. Дожидается загрузки и показывает рекламу на переднем плане
 */

public class ImaForegroundLoader implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener {

    private String LOG_TAG = "lhd_ads_ima_fnd_mgr";

    private Context context;

    private AdsLoader mAdsLoader;
    private AdsManager adsManager;
    private String adTagUrl;
    private boolean isAdLoaded;

    private ImaSdkSettings mSdkSettings;
    private ImaSdkFactory mSdkFactory;
    private ViewGroup container;
    private IForegroundLoader activity;

    private MediascopeRequest logRequest;
    private ArrayList<String[]> params;
    private String adstype;
    private String adsIdentity;

    /**
     * Built with the no-argument constructor, so it posts to the `Looper` of the thread that
     * creates this object, and the timeout runnable runs on that thread.
     */
    private Handler errorHandler = new Handler();


    /**
     * Конструктор для загрузчика AdsManager
     */

    public ImaForegroundLoader(Context context, String adTagUrl, ViewGroup container) {

        this.adTagUrl = adTagUrl;
        this.container = container;
        this.context = context;
        // Throws `ClassCastException` at construction when the context does not implement
        // `IForegroundLoader`.
        activity = (IForegroundLoader) context;

        logRequest = new MediascopeRequest(context);
    }

    /**
     * Запрос рекламы из AdsLoader
     * После окончания запроса ожидаем ответ в onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent)
     */

    private void requestAds(){

        // `mSdkFactory` is only set in `loadAd`, so this method can run only after `loadAd` has
        // started. The container passed to the constructor hosts the ad's views.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(container);

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);

        // The SDK takes this value in milliseconds, so VAST loading gets 2 seconds, well inside
        // the 5000 ms fallback below.
        request.setVastLoadTimeout(2000.0f);

        // The content progress is fixed at position 0 and duration 120, so the SDK sees content
        // that never advances.
        request.setContentProgressProvider(() -> new VideoProgressUpdate(0, 120));

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);

        // If no `AdsManager` has been stored 5000 ms after the request, the activity gets
        // `adNotLoaded`. Both SDK listeners remove this callback when they fire.
        errorHandler.postDelayed(() -> {

            if(adsManager == null){
                if(activity != null) {
                    activity.adNotLoaded();
                }
            }
        }, 5000);

        // A fresh list is built for each report: status, ad type, identity, and the current epoch
        // time in milliseconds.
        params = new ArrayList<>();
        params.add(new String[] {"adsst", "request"});
        params.add(new String[] {"adstp", adstype});
        params.add(new String[] {"adsid", adsIdentity});
        params.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
        logRequest.request(true, 0, 0, params);

        // Tags the event with the ad number currently held by `SettingsData`.
        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - запрос").adsNumber(SettingsData.getInstance().getAdsNumber()).adsName("ima").adsSDK("ima").build());

    }

    /**
     * Загружаем ADS Manager. Если все успешно то после загрузки будет вызван в onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent)
     */

    public void loadAd(String adstype, String adsIdentity){

        // Kept in fields because both the request report and the answer report include them.
        this.adstype = adstype;
        this.adsIdentity = adsIdentity;

        // A new settings object is made on each load. Only the language is changed from its
        // defaults.
        mSdkFactory = ImaSdkFactory.getInstance();
        mSdkSettings = mSdkFactory.createImaSdkSettings();
        mSdkSettings.setLanguage("ru");

        // If createAdsLoader throws, the loader stays null. Then no request is made and
        // adNotLoaded is reported at once.
        mAdsLoader = null;

        try{
            mAdsLoader = mSdkFactory.createAdsLoader(context, mSdkSettings);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(mAdsLoader != null) {

            mAdsLoader.addAdsLoadedListener(this);
            mAdsLoader.addAdErrorListener(this);

            requestAds();
        } else {
            // Here the failure is reported synchronously, before `loadAd` returns.
            activity.adNotLoaded();
        }
    }

    /**
     * On an SDK error only the `EventAppCenter` event is sent, with answer "no". No
     * `MediascopeRequest` answer is logged. The stored manager is cleared and the pending fallback
     * is removed before the activity is told.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {

        EventAppCenter.centerTrack(new EventAppCenter.Builder().subject("Показ рекламного инвентаря - ответ").
                adsNumber(SettingsData.getInstance().getAdsNumber()).
                adsName("ima").
                adsSDK("ima").
                adsAnswer("no").
                build());

        adsManager = null;
        errorHandler.removeCallbacksAndMessages(null);
        activity.adNotLoaded();
    }

    /**
     * Logs the answer to both analytics sinks, stores the manager, cancels the fallback, then
     * passes the manager to the activity. Nothing in this class calls `init` or `start` on the
     * manager.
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

        errorHandler.removeCallbacksAndMessages(null);
        activity.showImaAd(adsManager);
    }

}
