// Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api.AdEvent): the playback
// events an AdsManager sends.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    /**
     * A subset of IMA's types; PAUSED and RESUMED, for example, are absent.
     */
    public enum AdEventType { LOADED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, ALL_ADS_COMPLETED }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
