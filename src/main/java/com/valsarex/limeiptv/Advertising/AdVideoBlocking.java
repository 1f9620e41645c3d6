/*
 * Tracks whether preroll and fullscreen ad requests should be held back after an ad has been
 * shown. There are three lazily created shared instances: all ads, apd and fullscreen. Each keeps
 * its own start time and click counter. startBlocking records when an ad was shown and resets the
 * click count, and incClickTlsCounter counts clicks after that. isBlockRequestPreroll and
 * isBlockFullScreenAd compare the elapsed seconds and the clicks with limits that were read from
 * SettingsAds when the instance was built. Until startBlocking runs, the start time and counter
 * are null, so nothing is reported as blocked.
 */
package com.valsarex.limeiptv.Advertising;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AdVideoBlocking {

    /**
     * Each instance is created on the first call of its getter and then reused, and the three
     * share no state with one another.
     */
    private static AdVideoBlocking allAdInstance = null;
    private static AdVideoBlocking apdInstance = null;
    private static AdVideoBlocking fullScreenAdInstance = null;

    /**
     * Both flags start true and this class has no setter for them, so the timeout and click checks
     * always run.
     */
    private boolean timeoutBlockEnabled = true;
    private boolean clickBlockEnabled = true;

    /**
     * Null until startBlocking, meaning no ad has been shown for this instance yet, and then both
     * timeout checks return false.
     */
    private AtomicLong startTimeoutTime = null;
    /**
     * Counts clicks since the last startBlocking, and isClicksBlockActive resets it to null once
     * the count passes the limit.
     */
    private AtomicInteger clickTlsCounter = null;

    /**
     * The limits are read once at construction and the timers are in seconds, so later SettingsAds
     * changes do not reach an existing instance.
     */
    private AtomicInteger aftShowTimeoutBlockRequestPreroll = new AtomicInteger(SettingsAds.getInstance().getPrerollTimer());
    private AtomicInteger clickTlsCount = new AtomicInteger(SettingsAds.getInstance().getClickPreroll());
    /**
     * The fullscreen timeout is in seconds and is multiplied by 1000 before it is compared with
     * the clock.
     */
    private long fullScreenTimeout = SettingsAds.getInstance().getInterstitialTimer();

    public static AdVideoBlocking getAllAdInstance() {
        if (null == allAdInstance) {
            allAdInstance = new AdVideoBlocking();
        }
        return allAdInstance;
    }

    public static AdVideoBlocking getApdInstance() {
        if (null == apdInstance) {
            apdInstance = new AdVideoBlocking();
        }
        return apdInstance;
    }

    public static AdVideoBlocking getFullScreenAdInstance() {
        if (null == fullScreenAdInstance) {
            fullScreenAdInstance = new AdVideoBlocking();
        }
        return fullScreenAdInstance;
    }

    @Nullable
    private AtomicInteger getAftShowTimeoutBlockRequestPreroll() {
        return aftShowTimeoutBlockRequestPreroll;
    }

    @Nullable
    private AtomicInteger getClickTlsCount() {
        return clickTlsCount;
    }

    @Nullable
    private AtomicInteger getClickTlsCounter() {
        return clickTlsCounter;
    }

    @Nullable
    private AtomicLong getStartTimeoutPrerollTime() {
        return startTimeoutTime;
    }

    /**
     * The block holds while clicks are at most the limit. For example, with a limit of 3 it is
     * still active after 3 clicks. After the 4th click, the next check nulls the counter and
     * returns false, and it stays false until startBlocking.
     */
    private boolean isClicksBlockActive() {
        AtomicInteger clickTlsCounter = getClickTlsCounter();
        if (null == clickTlsCounter) {
            return false;
        }

        if (clickTlsCounter.intValue() <= getClickTlsCount().intValue()){
            return  true;
        } else {
            this.clickTlsCounter = null;
            return false;
        }

    }

    private boolean isFullScreenTimeoutBlockActive() {
        AtomicLong startTimeoutPrerollTime = getStartTimeoutPrerollTime();
        if (null == startTimeoutPrerollTime) {
            return false;
        }
        // Example: with a start of t ms and a timeout of 30, the ad stays blocked while now is
        // below t + 30000.
        return (startTimeoutPrerollTime.longValue() + (fullScreenTimeout * 1000)) > System.currentTimeMillis();
    }

    private boolean isTimeoutBlockActive() {
        AtomicLong startTimeoutPrerollTime = getStartTimeoutPrerollTime();
        AtomicInteger aftShowTimeoutBlockRequestPreroll = getAftShowTimeoutBlockRequestPreroll();
        if (null == startTimeoutPrerollTime) {
            return false;
        }
        // This uses the same rule as the fullscreen check, but the limit is the preroll timer,
        // converted from seconds to milliseconds.
        return (startTimeoutPrerollTime.longValue() + (aftShowTimeoutBlockRequestPreroll.longValue() * 1000l)) > System.currentTimeMillis();
    }

    private boolean isTimeoutBlockEnabled() {
        return timeoutBlockEnabled;
    }

    /**
     * Clicks before the first startBlocking, or after the limit has cleared the counter, are not
     * counted.
     */
    public void incClickTlsCounter() {
        if (clickTlsCounter != null) {
            clickTlsCounter.incrementAndGet();
        }
    }

    /**
     * This checks only the time since startBlocking against the fullscreen timeout, not the click
     * count.
     */
    public boolean isBlockFullScreenAd() {
        if (isTimeoutBlockEnabled()) {
            if (isFullScreenTimeoutBlockActive()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * When a check is enabled but inactive, the method returns false at once. With both checks
     * enabled, a preroll is therefore blocked only while the timer runs and the click limit is not
     * yet passed. For example, with a 60 s timer and a limit of 2, the third click ends blocking
     * even inside the 60 s.
     */
    public boolean isBlockRequestPreroll() {
        boolean blockRequest = false;
        if (isTimeoutBlockEnabled()) {
            if (isTimeoutBlockActive()) {
                blockRequest = true;
            } else {
                return false;
            }
        }
        if (isClickBlockEnabled()) {
            if (isClicksBlockActive()) {
                blockRequest = true;
            } else {
                return false;
            }
        }
        return blockRequest;
    }

    public boolean isClickBlockEnabled() {
        return clickBlockEnabled;
    }

    /**
     * startTime is in milliseconds to match System.currentTimeMillis. Existing atomic holders are
     * reset in place rather than replaced.
     */
    public void startBlocking(long startTime) {
        if (isClickBlockEnabled()) {
            if (clickTlsCounter == null) {
                clickTlsCounter = new AtomicInteger();
            } else {
                clickTlsCounter.set(0);
            }
        }
        if (isTimeoutBlockEnabled()) {
            if (startTimeoutTime == null) {
                startTimeoutTime = new AtomicLong(startTime);
            } else {
                startTimeoutTime.set(startTime);
            }
        }
    }
}
