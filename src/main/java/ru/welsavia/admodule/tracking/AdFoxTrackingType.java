/*
 * Fixed set of tracking type names that the converter writes into Tracking entries.
 */
package ru.welsavia.admodule.tracking;

/**
 * Tracking types. toString() gives the VAST event name, which is also the type stored in
 * {@link Tracking}, so the event attribute of a VAST Tracking element can be kept as it is.
 */
public enum AdFoxTrackingType {
    IMPRESSION("impression"),
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause"),
    RESUME("resume"),
    /**
     * "close" is also the name the converter gives a VAST closeLinear event.
     */
    CLOSE("close"),
    SKIP("skip"),
    /**
     * CLICK_TRACKING and ADD_CLICK come from ClickTracking elements and addClick extensions, not
     * from an event attribute.
     */
    CLICK_TRACKING("clickTracking"),
    ADD_CLICK("addClick"),
    ERROR("error");

    private final String mEventName;

    AdFoxTrackingType(String eventName) {
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return mEventName;
    }
}
