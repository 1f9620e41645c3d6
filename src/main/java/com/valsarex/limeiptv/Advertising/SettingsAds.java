/*
 * Keeps the ad settings in one object that is created on first use and then shared. It holds two
 * show switches, preload timings and counts, preroll and interstitial timers, and a pause-ad
 * window. isShowAds combines the two switches, so turning off either one hides ads.
 * getAdArchiveTimeout checks the start time stored by setStartTimeoutPausePrerollTime against
 * pauseADTimeout, and it reports no timeout until a start has been stored.
 */
package com.valsarex.limeiptv.Advertising;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SettingsAds {
    /**
     * Null until the first getInstance call, which creates the object that every later call
     * returns.
     */
    private static SettingsAds ourInstance = null;

    private boolean isShowAdsGoogle = true;
    /**
     * isShowAds needs this and isShowAdsGoogle both true, and each is set by its own setter.
     */
    private boolean isShowAdsSync = true;

    private int adPreloadTimer = 15;
    private int adPreloadCount = 3;
    /**
     * Written as 3 * 60, so the default is 180.
     */
    private int adPreloadBlockTimeout = 3 * 60;
    private int yandexMinApi;
    private int interstitialTimer;

    private int prerollTimer;

    private int clickPreroll;

    private boolean skipFirst;

    /**
     * The archive-ad accessors read and write the pause-ad fields, so isAdArchiveEnabled and
     * setAdArchiveEnabled share isPauseADEnabled.
     */
    public boolean isAdArchiveEnabled() {
        return isPauseADEnabled;
    }

    private boolean isPauseADEnabled = true;
    private boolean isPauseADSkipFirst = false;
    /**
     * Null until setStartTimeoutPausePrerollTime is first called, and while null
     * getAdArchiveTimeout returns false.
     */
    private AtomicLong pauseAdTimeoutStart;
    /**
     * Compared against System.currentTimeMillis, so it is in milliseconds: 5 * 60 * 1000 = 300000,
     * five minutes by default.
     */
    private int pauseADTimeout = 5 * 60 * 1000;

    public static SettingsAds getInstance() {
        if (ourInstance == null)  ourInstance = new SettingsAds();
        return ourInstance;
    }

    /**
     * True while now is before start plus timeout; with start 1000000 and timeout 300000 it is
     * true up to 1299999 and false from 1300000 on, since the test is strict.
     */
    public boolean getAdArchiveTimeout() {
        AtomicLong prerollStart = getPauseAdTimeoutStart();
        AtomicInteger timeout = getPauseAdTimeout();
        boolean inTimeout = false;
        if (prerollStart == null) return inTimeout;
        if ((prerollStart.longValue() + timeout.longValue()) > System.currentTimeMillis()) inTimeout = true;
        return inTimeout;
    }

    public int getAdPreloadBlockTimeout() {
        return adPreloadBlockTimeout;
    }

    public int getAdPreloadCount() {
        return adPreloadCount;
    }

    public int getAdPreloadTimer() {
        return adPreloadTimer;
    }

    public int getClickPreroll() {
        return clickPreroll;
    }

    public int getInterstitialTimer() {
        return interstitialTimer;
    }

    public int getPrerollTimer() {
        return prerollTimer;
    }

    public int getYandexMinApi() {
        return yandexMinApi;
    }

    public boolean isAdArchiveFirstSkip() {
        return isPauseADSkipFirst;
    }

    public boolean isShowAds() {
        return isShowAdsGoogle && isShowAdsSync;
    }

    public boolean isSkipFirst() {
        return skipFirst;
    }

    public void setAdArchiveEnabled(boolean flag){
        try{
            isPauseADEnabled = flag;
        } catch (Exception e){
            isPauseADEnabled = false;
        }
    }

    public void setAdArchiveFirstSkip(boolean flag){
        try{
            isPauseADSkipFirst = flag;
        } catch (Exception e){
            isPauseADEnabled = false;
        }
    }

    public void setAdArchiveTimeout(int timeout){
        try{
            pauseADTimeout = timeout;
        } catch (Exception e){
            isPauseADEnabled = false;
        }
    }

    public void setAdPreloadBlockTimeout(int adPreloadBlockTimeout) {
        this.adPreloadBlockTimeout = adPreloadBlockTimeout;
    }

    public void setAdPreloadCount(int adPreloadCount) {
        this.adPreloadCount = adPreloadCount;
    }

    public void setAdPreloadTimer(int adPreloadTimer) {
        this.adPreloadTimer = adPreloadTimer;
    }

    public void setInterstitialTimer(int interstitialTimer) {
        this.interstitialTimer = interstitialTimer;
    }

    /**
     * Sets clickPreroll together with prerollTimer; no other method writes clickPreroll.
     */
    public void setPrerollTimer(int prerollTimer, int clickPreroll) {
        this.prerollTimer = prerollTimer;
        this.clickPreroll = clickPreroll;
    }

    public synchronized void setShowAdsGoogle(boolean showAds) {
        isShowAdsGoogle = showAds;
    }
    public void setShowAdsSync(boolean showAds) {
        isShowAdsSync = showAds;
    }

    public void setSkipFirst(boolean flag) {
        skipFirst = flag;
    }

    /**
     * Each call replaces the start with a new value, which restarts the window that
     * getAdArchiveTimeout measures.
     */
    public void setStartTimeoutPausePrerollTime(long startTimeoutTime){
        pauseAdTimeoutStart = new AtomicLong(startTimeoutTime);
    }

    public void setYandexMinApi(int yandexMinApi) {
        this.yandexMinApi = yandexMinApi;
    }

    /**
     * Wraps the current int in a new AtomicInteger on each call, so the check reads the value as
     * it is at that moment.
     */
    private AtomicInteger getPauseAdTimeout() {
        return new AtomicInteger(pauseADTimeout);
    }

    private AtomicLong getPauseAdTimeoutStart() {
        return pauseAdTimeoutStart;
    }
}
