package com.valsarex.limeiptv.Advertising;

/**
 * Lets an ad loader report its result, naming the ad type on success.
 */
public interface BackgroundAdCallback {

    void adLoaded(String typeAds);

    void adNotLoaded();
}
