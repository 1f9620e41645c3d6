// Stand-in for the app's analytics service, which can't be had here: each event is written to the log.
package com.valsarex.limeiptv.Analytics;

import android.provider.Settings;
import android.util.Log;

import com.valsarex.limeiptv.ComponentFiles.AppContext;
import com.valsarex.limeiptv.Data.TechData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event. The analytics service is a stand-in: centerTrack writes the event to the
 * log.
 */
public class EventAppCenter {

    /**
     * Null unless subject was called; centerTrack then prints "null".
     */
    private final String subject;
    /**
     * This is the builder's own map, not a copy, so one builder should build only one event.
     */
    private final Map<String, String> properties;

    private EventAppCenter(Builder builder) {
        subject = builder.subject;
        properties = builder.properties;
    }

    /**
     * Writes one info line tagged EventAppCenter: the subject, a space, then the properties in the
     * order first set. For example, subject "s" with adsNumber(3) and adsName("mytarget") gives "s
     * {ads_number=3, ads_name=mytarget}".
     */
    public static void centerTrack(EventAppCenter event) {
        Log.i("EventAppCenter", event.subject + " " + event.properties);
    }

    public static class Builder {
        private String subject;
        /**
         * Insertion order is kept; setting a key again replaces its value but keeps its first
         * place.
         */
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        /**
         * Like every setter below, stores under a fixed snake_case key and returns the builder for
         * chaining; a null argument is kept as a null value.
         */
        public Builder source(String source) {
            properties.put("source", source);
            return this;
        }

        public Builder channelId(String channelId) {
            properties.put("channel_id", channelId);
            return this;
        }

        public Builder channelName(String channelName) {
            properties.put("channel_name", channelName);
            return this;
        }

        /** Adds the advertising id when true. */
        public Builder adsId(boolean adsId) {
            // The id may be null before its lookup finishes; the key is then stored with a null
            // value.
            if (adsId) properties.put("ads_id", TechData.getInstance().getAdvertisingID());
            return this;
        }

        /** Adds the device id when true. */
        public Builder deviceId(boolean deviceId) {
            // Nothing is added while AppContext has no context yet, even when deviceId is true.
            if (deviceId && AppContext.getInstance().getContext() != null)
                properties.put("device_id", Settings.Secure.getString(
                        AppContext.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            return this;
        }

        public Builder packageSKU(String packageSKU) {
            properties.put("package_sku", packageSKU);
            return this;
        }

        public Builder packageName(String packageName) {
            properties.put("package_name", packageName);
            return this;
        }

        public Builder adsNumber(int adsNumber) {
            properties.put("ads_number", String.valueOf(adsNumber));
            return this;
        }

        public Builder adsName(String adsName) {
            properties.put("ads_name", adsName);
            return this;
        }

        public Builder adsSDK(String adsSDK) {
            properties.put("ads_sdk", adsSDK);
            return this;
        }

        public Builder adsAnswer(String adsAnswer) {
            properties.put("ads_answer", adsAnswer);
            return this;
        }

        public EventAppCenter build() {
            return new EventAppCenter(this);
        }
    }
}
