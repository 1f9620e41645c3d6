/*
 * Preloads preroll video ads in the background by working through the cached list of PrerollAds
 * entries. Each entry names an SDK type ("yandex", "ima", "ima-device" or "mytarget"). switchAd
 * hands the entry to the matching loader manager, which answers through adLoaded or adNotLoaded. A
 * failure clears the loaded flags and moves on to the next enabled entry. Once the list is used
 * up, a new round is posted on the Handler after blockTimeOut seconds. start must run first,
 * because it sets the context, the list and the Yandex loader.
 */
package com.valsarex.limeiptv.Advertising;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.my.target.instreamads.InstreamAd;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

import java.util.List;

public class BackgroundAdManager implements BackgroundAdCallback {

    private String LOG_TAG = "lhd_ads_back_mgr";

    private static BackgroundAdManager instance = null;

    private YandexLoaderManager yandexLoaderManager;
    private ImaLoaderManager imaLoaderManager;
    private MytargetLoaderManager mytargetLoaderManager;

    private List<PrerollAds> cachedAds;

    private Context context;
    private ViewGroup imaLayout;

    /**
     * Created with the looper of the thread that builds the instance, so loadRound and the loads
     * it starts run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Seconds between loading rounds, read once in the constructor and multiplied by 1000 wherever
     * it is used as a delay.
     */
    private long blockTimeOut;
    /**
     * Start of the latest round in milliseconds. It is 0 before the first round, so start then
     * waits the full timeout and timeToLoadAdByClick returns true.
     */
    private long lastTime;
    /**
     * Index of the cachedAds entry currently being tried. It can reach cachedAds.size(), and
     * getPrerollAds wraps that back to 0.
     */
    private int currentAdPosition;

    /**
     * Per-type flags set by adLoaded, and cleared by resetLoadedState and reloadAds.
     */
    private boolean isYandexLoaded;
    private boolean isImaLoaded;
    private boolean isImaDeviceLoaded;
    private boolean isMytargetLoaded;
    private boolean isAnyAdsLoaded;

    private BackgroundAdManager() {
        blockTimeOut = SettingsAds.getInstance().getAdPreloadBlockTimeout();
    }

    public static BackgroundAdManager getInstance() {
        if (instance == null) {
            instance = new BackgroundAdManager();
        }
        return instance;
    }

    /**
     * Both IMA types build a fresh ImaLoaderManager for each attempt, and a null URL counts as a
     * failure that moves to the next entry. myTarget reuses its shared manager.
     */
    private void initNewLoaderManager(String typeSdkAds) {
        String urlAds = cachedAds.get(currentAdPosition).getUrlAds();
        switch (typeSdkAds) {
            case "ima":
                if (urlAds != null) {
                    imaLoaderManager = new ImaLoaderManager(context, urlAds, imaLayout, "ima");
                    imaLoaderManager.setCallback(this);
                    imaLoaderManager.loadAd(typeSdkAds, cachedAds.get(currentAdPosition).getTypeIdentityAds());
                } else
                    adNotLoaded();
                break;
            case "ima-device":
                if (urlAds != null) {
                    imaLoaderManager = new ImaLoaderManager(context, urlAds, imaLayout, "ima-device");
                    imaLoaderManager.setCallback(this);
                    imaLoaderManager.loadAd(typeSdkAds, cachedAds.get(currentAdPosition).getTypeIdentityAds());
                } else
                    adNotLoaded();
                break;
            case "mytarget":
                mytargetLoaderManager = MytargetLoaderManager.getInstance();
                mytargetLoaderManager.setCallback(this);
                mytargetLoaderManager.loadMytargetAd(context, cachedAds.get(currentAdPosition).getTypeIdentityAds());
                break;
            default:
                break;
        }
    }

    /**
     * Cancels any pending round and restarts from the first entry. Unlike loadRound, it tries that
     * entry without checking isEnableCacheAds.
     */
    private void loadRightNow() {
        currentAdPosition = 0;

        handler.removeCallbacks(loadRound);

        lastTime = System.currentTimeMillis();

        switchAd(getPrerollAds().getTypeSdkAds());
    }

    private void scheduleNextLoading(long delay) {
        handler.postDelayed(loadRound, delay);
    }

    private void setLoadedStatus() {
        if (yandexLoaderManager != null)
            yandexLoaderManager.setAdLoaded(false);
        if (imaLoaderManager != null)
            imaLoaderManager.setAdLoaded(false);
        if (mytargetLoaderManager != null)
            mytargetLoaderManager.setIsLoaded(false);
    }

    /**
     * Yandex uses the loader set up in start, and any unknown type counts as a failure.
     */
    private void switchAd(String typeSdkAds) {
        switch (typeSdkAds) {
            case "yandex":
                yandexLoaderManager.loadYandexAd(context, getPrerollAds().getTypeIdentityAds());
                break;
            case "ima":
                initNewLoaderManager(typeSdkAds);
                break;
            case "ima-device":
                initNewLoaderManager(typeSdkAds);
                break;
            case "mytarget":
                initNewLoaderManager("mytarget");
                break;
            default:
                adNotLoaded();
        }
    }

    /**
     * Disabled entries are skipped by calling this method again. Example with 3 entries: entry 2
     * fails, the position becomes 3, which is not below size, so a new round is scheduled after
     * blockTimeOut seconds.
     */
    private void tryNextAd() {
        if (currentAdPosition < cachedAds.size())
            currentAdPosition += 1;
        else
            currentAdPosition = 0;

        if (currentAdPosition < cachedAds.size()) {
            if (cachedAds.get(currentAdPosition).isEnableCacheAds())
                switchAd(cachedAds.get(currentAdPosition).getTypeSdkAds());
            else
                tryNextAd();
        } else {
            scheduleNextLoading(blockTimeOut * 1000);
        }
    }

    /**
     * Nothing further is scheduled here, so loading pauses until reloadAds or a round that is
     * already pending. An unknown type sets only isAnyAdsLoaded.
     */
    @Override
    public void adLoaded(String typeAds) {
        isAnyAdsLoaded = true;
        switch (typeAds) {
            case "yandex":
                isYandexLoaded = true;
                break;
            case "ima":
                isImaLoaded = true;
                break;
            case "ima-device":
                isImaDeviceLoaded = true;
                break;
            case "mytarget":
                isMytargetLoaded = true;
                break;
        }
    }

    @Override
    public void adNotLoaded() {
        resetLoadedState();
        tryNextAd();
    }

    /**
     * These getters delegate to the loader managers and should be read only after the matching
     * isXLoaded returns true, which also ensures that the manager exists.
     */
    public BlocksInfo getBlocksInfo() {
        return yandexLoaderManager.getBlocksInfo();
    }

    public Creative getCreative() {
        return yandexLoaderManager.getCreative();
    }

    public AdsManager getImaAdsManager() {
        return imaLoaderManager.getAdsManager();
    }

    public InstreamAd getMytargetAd() {
        return mytargetLoaderManager.getInstreamAd();
    }

    /**
     * Wraps a position past the end back to 0, so it returns either the entry being tried or the
     * first one.
     */
    public PrerollAds getPrerollAds() {
        if (currentAdPosition >= cachedAds.size()) currentAdPosition = 0;
        return cachedAds.get(currentAdPosition);
    }

    public VideoAd getVideoAd() {
        return yandexLoaderManager.getVideoAd();
    }

    /**
     * Stays true after a single successful load until the flags are reset, whatever the other
     * types report.
     */
    public boolean isAnyLoaded() {
        return isAnyAdsLoaded;
    }

    public boolean isImaDeviceLoaded() {
        return imaLoaderManager != null && isImaDeviceLoaded;
    }

    public boolean isImaLoaded() {
        return imaLoaderManager != null && isImaLoaded;
    }

    public boolean isLoading() {
        return (yandexLoaderManager != null && yandexLoaderManager.isLoading())
                || (imaLoaderManager != null && imaLoaderManager.isLoading())
                || (mytargetLoaderManager != null && mytargetLoaderManager.isLoading());
    }

    public boolean isMytargetLoaded() {
        return mytargetLoaderManager != null && isMytargetLoaded;
    }

    public boolean isYandexLoaded() {
        return yandexLoaderManager != null && isYandexLoaded;
    }

    /**
     * Clears every flag, cancels all pending messages, marks each existing loader as not loaded,
     * and then loads at once or after blockTimeOut seconds, depending on force.
     */
    public void reloadAds(boolean force) {
        isAnyAdsLoaded = false;
        isYandexLoaded = false;
        isImaLoaded = false;
        isImaDeviceLoaded = false;
        isMytargetLoaded = false;

        stopLoading();
        setLoadedStatus();

        if (force)
            loadRightNow();
        else
            scheduleNextLoading(blockTimeOut * 1000);
    }

    public void resetLoadedState() {
        isAnyAdsLoaded = false;
        isYandexLoaded = false;
        isImaLoaded = false;
        isImaDeviceLoaded = false;
        isMytargetLoaded = false;
    }

    /**
     * Schedules a round only when the Yandex loader holds no ad. Example with blockTimeOut 60: if
     * the last round was 20 s ago, the next one runs in 40 s. If it was more than 60 s ago, the
     * wait is the full 60 s.
     */
    public void start(Context context, final ViewGroup imaLayout) {
        this.context = context;
        this.imaLayout = imaLayout;

        cachedAds = VideoAdsPrefs.getInstance().getCachedAds();
        yandexLoaderManager = YandexLoaderManager.getInstance();
        yandexLoaderManager.setCallback(this);

        if (!yandexLoaderManager.isAdLoaded()) {
            long tDiff = System.currentTimeMillis() - lastTime;
            if (tDiff > (blockTimeOut * 1000)) {
                scheduleNextLoading(blockTimeOut * 1000);
            } else {
                scheduleNextLoading((blockTimeOut * 1000) - tDiff);
            }
        }
    }

    /**
     * Removes every pending message on the handler, including a scheduled loadRound.
     */
    public void stopLoading() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * True when more than 30 seconds have passed since the last round started, or when no round
     * has run yet.
     */
    public boolean timeToLoadAdByClick() {
        return System.currentTimeMillis() - lastTime > 30000;
    }

    /**
     * Starts a round from the first entry and records its start time, which start and
     * timeToLoadAdByClick use later.
     */
    private Runnable loadRound = new Runnable() {
        @Override
        public void run() {
            currentAdPosition = 0;
            lastTime = System.currentTimeMillis();
            String typeSdkAds = cachedAds.get(currentAdPosition).getTypeSdkAds();

            // As in tryNextAd, a disabled first entry passes on to the next one.
            if (cachedAds.get(currentAdPosition).isEnableCacheAds()) {
                switchAd(typeSdkAds);
            } else {
                tryNextAd();
            }
        }
    };
}
