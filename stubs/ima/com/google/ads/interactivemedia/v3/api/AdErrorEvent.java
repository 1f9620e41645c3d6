// Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api.AdErrorEvent).
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    /**
     * This stub lacks IMA's getError; only toString gives the message.
     */
    private final String message;

    AdErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdErrorEvent: " + message;
    }
}
