/*
 * Hands the result of a foreground ad load back to its caller: one show method per SDK carrying
 * the loaded object (IMA's manager, myTarget's ad or a Yandex bundle), or adNotLoaded.
 */
package com.valsarex.limeiptv.Advertising;

import android.os.Bundle;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.my.target.instreamads.InstreamAd;

/**
 * Implemented by the context handed to the foreground loaders. Each load ends in exactly one of
 * these: a show call with the loaded ad, or adNotLoaded.
 */
public interface IForegroundLoader {

    void adNotLoaded();

    void showImaAd(AdsManager adsManager);

    void showMytargetAd(InstreamAd instreamAd);

    void showYandexAd(Bundle bundle);
}
