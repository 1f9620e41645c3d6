// Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api.AdsLoader). Touches no
// network: requestAds answers on the main looper, later, with an AdsManager for a request that has
// an http(s) ad tag and an ad container, else with an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final ImaSdkSettings settings;
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AdsLoader(ImaSdkSettings settings) {
        // Stored but never read by this stub.
        this.settings = settings;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void requestAds(AdsRequest request) {
        String url = request.getAdTagUrl();
        AdDisplayContainer display = request.getAdDisplayContainer();
        ViewGroup container = display == null ? null : display.getAdContainer();
        final String error;
        if (container == null) {
            error = "The ad display container and its ViewGroup must be set";
        } else if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            error = "Ad tag url must be an http(s) url: " + url;
        } else {
            error = null;
        }
        // IMA fetches the ad tag over the network. This stub answers from the checks above alone,
        // so any well-formed http(s) URL with a container gets an AdsManager.
        mainHandler.post(() -> {
            if (error != null) {
                AdErrorEvent event = new AdErrorEvent(error);
                for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(event);
            } else {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager());
                for (AdsLoadedListener listener : loadedListeners) listener.onAdsManagerLoaded(event);
            }
        });
    }
}
