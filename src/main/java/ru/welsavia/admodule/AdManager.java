/*
 * Loads a fixed sequence of ads one at a time and reports each result to an AdManagerListener. For
 * each ad, the VAST document is requested through Retrofit, first fetching and storing an lpdid
 * when none is stored and an id URL is set. Wrapper responses are followed through a
 * VastAdConverter until it yields ad info. Tracking events for the current ad start
 * TrackingService once per tracking URL. Impression results come back as broadcasts to the inner
 * receiver, which can release a next-ad load that was held back. Ads must be added before start();
 * start() and stop() may each be called once.
 */
package ru.welsavia.admodule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.admodule.api.AdApi;
import ru.welsavia.admodule.api.AdFoxUtils;
import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.parse.AdFoxVastToVideoAdInfoConvertStrategy;
import ru.welsavia.admodule.parse.Lpdid;
import ru.welsavia.admodule.parse.Vast;
import ru.welsavia.admodule.parse.VastAdConverter;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;
import ru.welsavia.admodule.tracking.TrackingService;

public class AdManager {

    private static final String TAG = "AdManager";
    /**
     * Action of the result broadcast attached to impression trackings; the inner receiver filters
     * on it.
     */
    private static final String ACTION_BROADCAST_IMPRESSION_TRACKED = "ru.welsavia.admodule.broadcast.IMPRESSION_TRACKED";

    private static final boolean LOCAL_LOG = false;

    /**
     * Counting starts at 0 for each ad, so at most 6 VAST requests are made per ad: the first plus
     * 5 follow-ups, and a sixth unconverted response fails.
     */
    private static final int MAX_WRAPPER_REDIRECTS =
        5; //максимальное число последовательных запросов, когда в ответе приходят wrapper'ы

    /**
     * Built per app package in the constructor and passed to registerReceiver, so only senders
     * holding this permission reach the receiver.
     */
    private final String BROADCAST_PERMISSION;
    private static final String BROADCAST_PERMISSION_SUFFIX = ".permission.BROADCAST_LOCALLY";

    /**
     * Used to configure the Retrofit client and forwarded into every tracking intent.
     */
    private final boolean mAdSendCookies;
    /**
     * When null or empty and no lpdid is stored, the ad URL is requested unchanged.
     */
    private final String mAdfoxGetIdUrl;
    private final String mUserAgent;

    private AdApi adApi;

    /**
     * Ads in show order; loadNextAd advances by the index of mCurrentAd in this list.
     */
    private List<Ad> mAdsSequence = new ArrayList<>();

    private Context mContext;
    /**
     * Set to the first ad by start() and advanced by loadNextAd; every callback and track() acts
     * on whichever ad it holds at that moment.
     */
    private Ad mCurrentAd; //объявление для загрузки и для показа

    private AdManagerListener mListener;
    private AdRequestListener mRequestListener;

    /**
     * Created in start() and null before it; each request is added before enqueue and removed in
     * its callback, so stop() cancels only outstanding ones.
     */
    private List<Call> activeCalls; //активные сетевые запросы

    /**
     * Reset to 0 in loadCurrentAd, so the limit applies per ad.
     */
    private int mWrapperRedirectsNumber = 0; //число последовательных запросов, когда в ответе приходят wrapper'ы

    private boolean wasStarted = false; //флаг для проверки правильности вызова метода "start"

    /**
     * Set by the first stop(), even when start() was never called.
     */
    private boolean wasStopped = false;

    /**
     * Each new ad takes the next value, starting at 1.
     */
    private AtomicInteger mAdLogNumberGenerator = new AtomicInteger(); //нумератор рекламы

    private String mLpdid;

    //для отложенной загрузки следующей рекламы
    private boolean mCanLoadNextAd = true;
    /**
     * Set when loadNextAd is called while loading is blocked, so the load runs as soon as an
     * impression result unblocks it.
     */
    private boolean mIsLoadNextAdWaiting = false;
    /**
     * Impression tracking count of the current ad, set on each successful load.
     */
    private int mImpressionsCount; //общее число show
    /**
     * Failed impression results for the current ad; reset on each successful load.
     */
    private int mErrorsCount = 0;
    private BroadcastReceiver mTrackingServiceFeedbackReceiver = new TrackingServiceFeedbackReceiver();

    /**
     * Turns impression tracking results into permission to load the next ad.
     */
    private class TrackingServiceFeedbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ACTION_BROADCAST_IMPRESSION_TRACKED.equals(intent.getAction())) {

                // A single non-error result unblocks at once; errors only unblock when every
                // impression failed. Example: 3 impression URLs and 3 error results give counts 1,
                // 2, 3, and the third matches 3.
                if (getResultCode() == TrackingService.TRACKING_RESULT_ERROR) {

                    if (++mErrorsCount == mImpressionsCount) {

                        onImpressionTracked();
                    }

                } else {

                    onImpressionTracked();
                }
            }
        }

        /**
         * Re-allows loading and runs a load that was requested while blocked.
         */
        private void onImpressionTracked() {

            mCanLoadNextAd = true;

            if (mIsLoadNextAdWaiting) {

                loadNextAd();
            }
        }
    }

    public AdManager(Context context, boolean adSendCookies, String adfoxGetIdUrl, String userAgent) {

        // Holds the application context, which is used for storage, service starts and receiver
        // registration.
        mContext = context.getApplicationContext();
        mAdSendCookies = adSendCookies;
        mAdfoxGetIdUrl = adfoxGetIdUrl;
        mUserAgent = userAgent;

        BROADCAST_PERMISSION = context.getPackageName() + BROADCAST_PERMISSION_SUFFIX;

        // The single API instance for both lpdid and VAST requests.
        adApi = RetrofitXmlClient.getClient(mContext, adSendCookies, userAgent).create(AdApi.class);
    }

    /**
     * Функция для подсчета общего числа show у объявления.
     */
    private int getAdImpressionsCount(Ad ad) {

        // Only video ad info carries trackings; any other info, or none, counts 0.
        if (ad.hasAdInfo() && ad.getInfo() instanceof VideoAdInfo) {

            VideoAdInfo videoAdInfo = (VideoAdInfo) ad.getInfo();

            return videoAdInfo.getTrackingsByType(AdFoxTrackingType.IMPRESSION.toString()).size();

        } else {

            return 0;
        }
    }

    /**
     * Re-allows loading but does not load the next ad itself; that happens on the next loadNextAd
     * call.
     */
    private void onCurrentAdLoadError(Throwable throwable) {
        mCanLoadNextAd = true;
        if (mListener != null) {
            mListener.onAdError(mCurrentAd, throwable);
        }
    }

    /**
     * A true result means the ad is complete; otherwise the converter's last wrapped URL is
     * requested, up to MAX_WRAPPER_REDIRECTS times.
     */
    private void onAdPartLoadSuccess(Vast vast, VastAdConverter<?> converter) {
        boolean succeeded = converter.convertAndAppend(vast);

        if (succeeded) {

            onCurrentAdLoadSuccess(converter.returnResult());

        } else {

            mWrapperRedirectsNumber++;

            if (mWrapperRedirectsNumber <= MAX_WRAPPER_REDIRECTS) {

                loadAdPart(converter.getLastWrappedUrl(), converter);

            } else {

                onCurrentAdLoadError(new Throwable("Max wrapper redirects count exceeded."));
            }
        }
    }

    /**
     * A successful response without usable VAST counts as "no ad": the ad gets NoBanner info and
     * is reported through onAdLoaded, not onAdError.
     */
    private void onAdNoBanner() {
        mCurrentAd.setInfo(new NoBanner());
        mCanLoadNextAd = true;
        if (mListener != null) {
            mListener.onAdLoaded(mCurrentAd);
        }
    }

    private void onCurrentAdLoadSuccess(Ad.AdInfo result) {
        mCurrentAd.setInfo(result);
        // Must follow setInfo, since the count is read from the ad's info.
        mImpressionsCount = getAdImpressionsCount(mCurrentAd);
        mErrorsCount = 0;
        // With impressions pending, the next ad waits for an impression result broadcast; with
        // none, it may load at once.
        mCanLoadNextAd = mImpressionsCount == 0;

        mCurrentAd.onLoaded();

        if (mListener != null) {
            mListener.onAdLoaded(mCurrentAd);
        }
    }

    /**
     * Метод для загрузки AdFox id (lpdid).
     * Полученный id сохраняется в хранилище, после чего загружается текущее объявление.
     */
    private void loadLpdidAndCurrentAd() {
        String fullLpdidUrl = AdFoxUtils.buildLpdidRequestUrl(mAdfoxGetIdUrl);

        Call<Lpdid> lpdidCall = adApi.getLpdid(fullLpdidUrl);

        // Registered before enqueue so stop() can cancel it.
        activeCalls.add(lpdidCall);

        lpdidCall.enqueue(new Callback<Lpdid>() {
            @Override
            public void onResponse(Call<Lpdid> call, Response<Lpdid> response) {
                activeCalls.remove(call);

                // Requires a 2xx response, a body and a non-null value.
                boolean lpdidSuccess = response.isSuccessful() && response.body() != null && response.body().getValue() != null;

                if (lpdidSuccess) {
                    mLpdid = response.body().getValue();
                    // Stored before loadCurrentAd, which reads the id back from storage.
                    AdFoxUtils.putLpdidToStorage(mContext, mLpdid);
                    loadCurrentAd();
                } else {
                    String errorString = "";
                    if (response.errorBody() != null) {
                        try {
                            // If reading the error body fails, the message stays empty.
                            errorString = response.errorBody().string();
                        } catch (IOException e) {
                        }
                    }
                    onCurrentAdLoadError(new Throwable(errorString));
                }
            }

            @Override
            public void onFailure(Call<Lpdid> call, Throwable t) {
                activeCalls.remove(call);
                onCurrentAdLoadError(t);
            }
        });
    }

    /**
     * Метод для загрузки одной части объявления с помощью Retrofit.
     * Часть - это Vast с отдельной ссылкой.
     * VastAdConverter принимает эти части в виде Vast и динамически собирает из них Ad.
     * Например, одно объявление занимает 3 запроса:
     * 1-ый запрос возвращает ссылку на 2-ой запрос, 2-ой запрос возвращает ссылку на 3-ий запрос и
     * 3-ий запрос возвращает VideoAd, из которого собирается Ad.
     */
    private void loadAdPart(String postUrl, VastAdConverter<?> vastAdConverter) {

        Call<Vast> vastCall = adApi.getVast(postUrl);

        // Registered before enqueue so stop() can cancel it.
        activeCalls.add(vastCall);

        vastCall.enqueue(new Callback<Vast>() {
            @Override
            public void onResponse(Call<Vast> call, Response<Vast> response) {

                activeCalls.remove(call);

                Vast vast = response.body();

                // Logs every response body, successful or not.
                Log.d("VAST: ", response.body() == null ? "body is null" : response.body().toString());

                // Three outcomes: 2xx with a versioned VAST continues the ad; 2xx with no body or
                // no version is "no ad"; any non-2xx is an error carrying the error body text.
                boolean success = response.isSuccessful() &&
                    vast != null &&
                    vast.getVersion() != null;

                boolean noBanner = response.isSuccessful() &&
                    (vast == null || vast.getVersion() == null);

                if (success) {
                    onAdPartLoadSuccess(vast, vastAdConverter);
                } else if (noBanner) {
                    onAdNoBanner();
                } else {
                    String errorString = "";
                    if (response.errorBody() != null) {
                        try {
                            errorString = response.errorBody().string();
                        } catch (IOException e) {
                        }
                    }
                    onCurrentAdLoadError(new Throwable(errorString));
                }
            }

            @Override
            public void onFailure(Call<Vast> call, Throwable t) {
                activeCalls.remove(call);
                onCurrentAdLoadError(t);
            }
        });
    }

    /**
     * Chooses among three routes: a stored lpdid is added to the ad URL; no stored id and no id
     * URL requests the plain ad URL; otherwise the id is fetched first and this method runs again.
     */
    private void loadCurrentAd() {

        mLpdid = AdFoxUtils.getLpdidFromStorage(mContext);

        if (mLpdid != null) {

            String postUrl = AdFoxUtils.addLpdidToUrl(mCurrentAd.getUrl(), mLpdid);

            // A fresh converter per ad, so parts from one ad never mix with another.
            VastAdConverter<?> vastAdConverter =
                new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());

            mWrapperRedirectsNumber = 0;

            Log.d(TAG, "AdManager adurl: " + postUrl);
            if (mRequestListener != null) {
                // Called just before the first VAST request of the ad, not for wrapper follow-ups.
                mRequestListener.onVastRequested();
            }
            loadAdPart(postUrl, vastAdConverter);

        } else if (mAdfoxGetIdUrl == null || mAdfoxGetIdUrl.isEmpty()) { //если адрес для получения AdFox id не задан, то просто сразу запрашиваем объявление

            // No stored id and no id URL: the ad URL is requested without an lpdid.
            VastAdConverter<?> vastAdConverter =
                new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());

            mWrapperRedirectsNumber = 0;

            if (mRequestListener != null) {
                mRequestListener.onVastRequested();
            }
            loadAdPart(mCurrentAd.getUrl(), vastAdConverter);

        } else {

            // On success the fetched id is stored, then loadCurrentAd runs again and takes the
            // first route.
            loadLpdidAndCurrentAd();
        }
    }

    void track(Ad ad, String event) {

        if (ad != mCurrentAd) {

            //если пришло событие от не текущего объявления, то ничего не делаем
            return;
        }

        // Only video ad info has trackings, so NoBanner or missing info sends nothing.
        if (ad.hasAdInfo() && ad.getInfo() instanceof VideoAdInfo) {

            VideoAdInfo videoAdInfo = (VideoAdInfo) ad.getInfo();
            List<Tracking> trackings = videoAdInfo.getTrackingsByType(event);
            PendingIntent pendingBroadcast = null;

            if (!trackings.isEmpty()) {

                // Only impression trackings get a result PendingIntent. With request code 0 and
                // FLAG_UPDATE_CURRENT, they all share one PendingIntent, so the receiver gets one
                // broadcast per impression URL.
                if (event.equals(AdFoxTrackingType.IMPRESSION.toString())) {

                    Intent trackingResult = new Intent(ACTION_BROADCAST_IMPRESSION_TRACKED);
                    pendingBroadcast = PendingIntent.getBroadcast(mContext, 0, trackingResult, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
            }

            // Starts the service once per tracking; an empty list sends nothing.
            for (Tracking tracking : trackings) {

                sendTrackingToService(tracking, pendingBroadcast, mAdSendCookies);
            }
        }
    }

    /**
     * Отправляет трекинг клика, при необходимости закрытия объявления - трекинг закрытия,
     * и пробует загрузить следующее объявление.
     */
    void trackAdClickAndTryLoadNextAd(boolean addFoxClick) {

        // The flag only selects which click event type is tracked.
        if (addFoxClick) {
            track(mCurrentAd, AdFoxTrackingType.ADD_CLICK.toString());
        } else {
            track(mCurrentAd, AdFoxTrackingType.CLICK_TRACKING.toString());
        }

        if (mCurrentAd.hasAdInfo() && mCurrentAd.getInfo() instanceof VideoAdInfo) {

            VideoAdInfo videoAdInfo = (VideoAdInfo) mCurrentAd.getInfo();

            // A close-on-click ad also tracks its close and unblocks loading, even while its
            // impression results are still pending.
            if (videoAdInfo.getCloseAct().equals(AdCloseEnum.YES)) {

                track(mCurrentAd, AdFoxTrackingType.CLOSE.toString());
                mCanLoadNextAd = true;
            }
        }

        // Without close-on-click, this may only mark the load as waiting.
        loadNextAd();
    }

    void onAdError(Ad ad) {
        mCanLoadNextAd = true;
        // The error event goes through the same close path, so the next ad loads right away.
        trackCloseAndLoadNextAd(ad, AdFoxTrackingType.ERROR.toString());
    }

    void trackCloseAndLoadNextAd(Ad ad, String closeEvent) {
        // Unblocks before tracking, so the loadNextAd at the end moves on instead of waiting.
        mCanLoadNextAd = true;
        track(ad, closeEvent);
        loadNextAd();
    }

    /**
     * Each tracking is its own foreground service start. It carries the URL, type, cookie flag,
     * user agent and the result PendingIntent, which is null for non-impression events.
     */
    private void sendTrackingToService(Tracking tracking, PendingIntent pendingBroadcast, boolean sendCookies) {

        Intent serviceIntent = new Intent(mContext, TrackingService.class);
        serviceIntent.putExtra(TrackingService.EXTRA_TRACKING_URL, tracking.getUrl());
        serviceIntent.putExtra(TrackingService.EXTRA_TRACKING_TYPE, tracking.getType());
        serviceIntent.putExtra(TrackingService.EXTRA_PENDING_BROADCAST, pendingBroadcast);
        serviceIntent.putExtra(TrackingService.EXTRA_TRACKING_SEND_COOKIES, sendCookies);
        serviceIntent.putExtra(TrackingService.EXTRA_USER_AGENT, mUserAgent);

        ContextCompat.startForegroundService(mContext, serviceIntent);
    }

    public Ad addNewEmptyAd(int placementType, @NonNull String url) {
        // Ads join the sequence only before start(); each gets the next log number and a reference
        // to this manager.
        if (wasStarted) throw new IllegalStateException("This method can be called only before the start() method call.");
        Ad ad = Ad.newEmptyAd(placementType, url, this, mAdLogNumberGenerator.incrementAndGet());
        mAdsSequence.add(ad);

        return ad;
    }

    public boolean isWasStarted() {
        return wasStarted;
    }

    public void loadNextAd() {

        // After stop() nothing new is loaded, also not from the close that stop() sends.
        if (wasStopped) return;

        // When loading is blocked, only the wish to load is recorded.
        if (mCanLoadNextAd) {

            mIsLoadNextAdWaiting = false;

            int currentAdPosition = mAdsSequence.indexOf(mCurrentAd);

            int nextAdPosition = currentAdPosition + 1;

            // At the end of the list nothing loads and mCurrentAd stays put. Example: 3 ads with
            // the current at index 2 give 3, which is not below 3.
            if (nextAdPosition < mAdsSequence.size()) {

                mCurrentAd = mAdsSequence.get(nextAdPosition);
                loadCurrentAd();
            }

        } else {

            mIsLoadNextAdWaiting = true;
        }
    }

    public void start(AdManagerListener listener, AdRequestListener requestListener) {

        if (wasStarted) {
            throw new IllegalStateException("Can't call this method twice!");
        }

        // Set before the empty-sequence check, so a start() that throws still counts as the one
        // allowed call.
        wasStarted = true;

        // Created here, so requests cannot be tracked before start().
        activeCalls = new ArrayList<>();

        if (mAdsSequence.isEmpty()) {

            throw new IllegalStateException(
                "Ads sequence is empty. Call addNewEmptyAd() before this method.");
        }

        mCurrentAd = mAdsSequence.get(0);
        mListener = listener;
        mRequestListener = requestListener;

        // The receiver is registered before the first load, so no impression result can arrive
        // while nothing is listening.
        // From Android 13 an app receiver must say whether other apps may reach it (required at
        // targetSdk 34); the results come from this app's own PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mTrackingServiceFeedbackReceiver,
                new IntentFilter(ACTION_BROADCAST_IMPRESSION_TRACKED), BROADCAST_PERMISSION, null,
                Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mTrackingServiceFeedbackReceiver,
                new IntentFilter(ACTION_BROADCAST_IMPRESSION_TRACKED), BROADCAST_PERMISSION, null);
        }

        loadCurrentAd();
    }

    public void stop() {

        if (wasStopped) {
            throw new IllegalStateException("Can't call this method twice!");
        }

        // Set before the started check, so a second stop() throws even when start() never ran.
        wasStopped = true;

        // Before start() there are no calls, no current ad and no registered receiver to clean up.
        if (!wasStarted) return;

        // Outstanding requests are cancelled before the current ad is closed.
        for (Call call : activeCalls) {

            call.cancel();
        }

        mCurrentAd.adClosed();

        // Unregistered last; impression results that arrive later are not received.
        mContext.unregisterReceiver(mTrackingServiceFeedbackReceiver);
    }

}
