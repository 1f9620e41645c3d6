/*
 * Turns a list of parsed VAST responses, outer wrapper first and InLine ad last, into one
 * VideoAdInfo. One pass over the chain gathers trackings from every response and a map of
 * extension values. A second step reads the first Linear creative of the final response for
 * duration, skip offset, click-through and playable media files. Times are then resolved from
 * extensions with fallbacks, and the flags from extensions or from the click-through.
 */
package ru.welsavia.admodule.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;

/**
 * Builds a VideoAdInfo from a wrapper chain ending in an InLine ad. Impressions, errors, tracking
 * events and click trackings of every part are kept (each wrapper counts its own events); the id,
 * duration, click-through and media files come from the InLine ad.
 */
public class AdFoxVastToVideoAdInfoConvertStrategy implements VastConvertStrategy<VideoAdInfo> {

    /*
     * AdFox settings come as <Extension type="…">value</Extension> inside <Extensions>. The code
     * names no element for them, so the plainest form is read: one extension per field, its text
     * is the value, times as "[[hh:]mm:]ss[.mmm]", flags as 1/0. An InLine value wins over the
     * value of a wrapper.
     */
    private static final String EXTENSION_SKIP_TIME = "skipTime";
    private static final String EXTENSION_CLOSE_TIME = "closeTime";
    private static final String EXTENSION_START_TIME = "startTime";
    private static final String EXTENSION_LINK_TEXT = "linkTxt";
    private static final String EXTENSION_CLICKABLE = "isClickable";
    private static final String EXTENSION_CONTROLS = "controls";
    private static final String EXTENSION_CLOSE_ACT = "closeAct";
    private static final String EXTENSION_ADD_CLICK = "addClick";

    private static final String VAST_CLOSE_LINEAR = "closeLinear";

    @Override
    public String getWrappedUrl(Vast vast) {
        Vast.VastAd ad = vast.getAd();
        // A Wrapper without a VASTAdTagURI gives null here, so that response is treated as the
        // final ad.
        if (ad == null || ad.getWrapper() == null) {
            return null;
        }
        // The Wrapper decides even when the same Ad also holds an InLine, while getPart prefers
        // the InLine.
        return ad.getWrapper().getAdTagUri();
    }

    @Override
    public VideoAdInfo convert(List<Vast> chain) {
        List<Tracking> trackings = new ArrayList<>();
        // Keyed by extension type; when one response holds the same type twice, the later element
        // wins.
        Map<String, String> extensions = new HashMap<>();

        for (Vast vast : chain) {
            Vast.AdPart part = getPart(vast.getAd());
            // A response with no Ad, or an Ad with neither InLine nor Wrapper, adds nothing to
            // trackings or extensions.
            if (part == null) continue;

            addTrackings(trackings, AdFoxTrackingType.IMPRESSION.toString(), part.getImpressions());
            addTrackings(trackings, AdFoxTrackingType.ERROR.toString(), part.getErrors());

            Vast.Linear linear = getLinear(part);
            if (linear != null) {
                if (linear.getTrackingEvents() != null) {
                    for (Vast.TrackingEvent event : linear.getTrackingEvents()) {
                        // closeLinear is stored under "close", the name of the CLOSE type; every
                        // other event name is kept as written, e.g. "firstQuartile".
                        String type = VAST_CLOSE_LINEAR.equals(event.getEvent())
                            ? AdFoxTrackingType.CLOSE.toString() : event.getEvent();
                        addTracking(trackings, type, event.getUrl());
                    }
                }
                if (linear.getVideoClicks() != null) {
                    addTrackings(trackings, AdFoxTrackingType.CLICK_TRACKING.toString(),
                        linear.getVideoClicks().getClickTrackings());
                }
            }

            if (part.getExtensions() != null) {
                for (Vast.Extension extension : part.getExtensions()) {
                    if (EXTENSION_ADD_CLICK.equals(extension.getType())) {
                        // addClick URLs go into trackings rather than the map, so each response's
                        // addClick URL is kept instead of only the last one.
                        addTracking(trackings, AdFoxTrackingType.ADD_CLICK.toString(), extension.getValue());
                    } else if (extension.getType() != null && extension.getValue() != null) {
                        extensions.put(extension.getType(), extension.getValue());
                    }
                }
            }
        }

        // The chain must not be empty, since get(size - 1) fails on an empty list; VastAdConverter
        // appends before it converts, so it always passes at least one response.
        Vast.VastAd finalAd = chain.get(chain.size() - 1).getAd();
        // getPart falls back to the Wrapper when the final response has no InLine, so such a chain
        // still yields an ad built from that wrapper's Linear.
        Vast.Linear linear = getLinear(getPart(finalAd));

        int duration = 0;
        String clickThroughUrl = null;
        String skipOffset = null;
        List<AdSource> sources = new ArrayList<>();
        if (linear != null) {
            // A Duration of "00:00:30" gives 30000; a missing or unparsable one gives 0, and a
            // percentage skip offset then also resolves to 0.
            duration = parseTime(linear.getDuration(), 0);
            skipOffset = linear.getSkipOffset();
            if (linear.getVideoClicks() != null) {
                clickThroughUrl = linear.getVideoClicks().getClickThrough();
            }
            if (linear.getMediaFiles() != null) {
                for (Vast.MediaFile mediaFile : linear.getMediaFiles()) {
                    // Files without a URL are dropped; a file without a type attribute is kept.
                    if (mediaFile.getUrl() != null && isPlayable(mediaFile.getType())) {
                        sources.add(new AdSource(mediaFile.getUrl(), parseBitrate(mediaFile.getBitrate())));
                    }
                }
            }
        }

        // Without the extension, the VAST 3 skipoffset of the Linear ad is used.
        int skipTime = parseTime(extensions.get(EXTENSION_SKIP_TIME), parseSkipOffset(skipOffset, duration));
        // These three are read raw; the flag rules are applied in the constructor call below.
        String clickable = extensions.get(EXTENSION_CLICKABLE);
        String controls = extensions.get(EXTENSION_CONTROLS);
        String linkText = extensions.get(EXTENSION_LINK_TEXT);

        // isClickable, when present, decides alone; without it the ad is clickable only with a
        // click-through. Controls are on unless present with a value isOn rejects, e.g. "0".
        // closeAct gives YES only for "1", "true" or "yes". A missing link text becomes "".
        return new VideoAdInfo(
            finalAd == null ? null : finalAd.getId(),
            duration,
            sources,
            clickThroughUrl,
            trackings,
            skipTime,
            parseTime(extensions.get(EXTENSION_CLOSE_TIME), 0),
            parseTime(extensions.get(EXTENSION_START_TIME), 0),
            linkText == null ? "" : linkText,
            clickable == null ? clickThroughUrl != null : isOn(clickable),
            controls == null || isOn(controls),
            isOn(extensions.get(EXTENSION_CLOSE_ACT)) ? AdCloseEnum.YES : AdCloseEnum.NO);
    }

    private static Vast.AdPart getPart(Vast.VastAd ad) {
        if (ad == null) return null;
        // An Ad holding both InLine and Wrapper is read as its InLine.
        return ad.getInLine() != null ? ad.getInLine() : ad.getWrapper();
    }

    /**
     * The first Linear creative; companion and non-linear creatives are not played.
     */
    private static Vast.Linear getLinear(Vast.AdPart part) {
        // Only the first Linear is used even when several creatives carry one.
        if (part == null || part.getCreatives() == null) return null;
        for (Vast.Creative creative : part.getCreatives()) {
            if (creative.getLinear() != null) {
                return creative.getLinear();
            }
        }
        return null;
    }

    private static void addTrackings(List<Tracking> trackings, String type, List<Vast.TextValue> urls) {
        // A response without such elements has a null list, which adds nothing.
        if (urls == null) return;
        for (Vast.TextValue url : urls) {
            addTracking(trackings, type, url.getValue());
        }
    }

    /**
     * TrackingService needs a URL, so entries without one are dropped.
     */
    private static void addTracking(List<Tracking> trackings, String type, String url) {
        if (type != null && url != null) {
            trackings.add(new Tracking(type, url));
        }
    }

    /**
     * The player plays video files and HLS/DASH streams, not VPAID scripts or flash.
     */
    private static boolean isPlayable(String type) {
        // A missing type is accepted, so files without a type attribute stay in the sources.
        if (type == null) return true;
        String lowerType = type.toLowerCase();
        // For example "video/mp4" passes, "application/x-mpegURL" passes through its lowercased
        // "mpegurl", "application/dash+xml" passes, and "application/javascript" is dropped.
        return lowerType.startsWith("video/") || lowerType.contains("mpegurl") || lowerType.contains("dash+xml");
    }

    private static long parseBitrate(String bitrate) {
        try {
            // Whitespace around the number is allowed; a missing value, "abc" or "1.5" gives 0.
            // The kbps value is scaled in AdSource.
            return bitrate == null ? 0 : Long.parseLong(bitrate.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isOn(String flag) {
        // null, "0", "no" and "on" all count as off; "true" and "yes" match in any case.
        return "1".equals(flag) || "true".equalsIgnoreCase(flag) || "yes".equalsIgnoreCase(flag);
    }

    /**
     * "25%" is a share of the duration, anything else a time.
     */
    private static int parseSkipOffset(String skipOffset, int duration) {
        if (skipOffset != null && skipOffset.trim().endsWith("%")) {
            try {
                // For example "25%" with a duration of 20000 gives 20000 * 25 / 100 = 5000, and
                // the cast drops any fraction of a millisecond.
                return (int) (duration * Double.parseDouble(skipOffset.trim().replace("%", "")) / 100);
            } catch (NumberFormatException e) {
                // An unparsable percentage gives 0, not a time parsed some other way.
                return 0;
            }
        }
        // A non-percent offset such as "00:00:05" gives 5000; a missing one gives 0.
        return parseTime(skipOffset, 0);
    }

    /**
     * "[[hh:]mm:]ss[.mmm]" to milliseconds, for example "00:00:15.500" gives 15500 and "05" 5000.
     */
    private static int parseTime(String time, int defaultValue) {
        if (time == null) return defaultValue;
        try {
            double seconds = 0;
            for (String part : time.trim().split(":")) {
                // Each part multiplies the total so far by 60, e.g. "01:02:03" is (1 * 60 + 2) *
                // 60 + 3 = 3723 seconds, 3723000 ms; any unparsable part makes the whole value the
                // default.
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            // The long from Math.round is cast to int, so only times up to Integer.MAX_VALUE ms,
            // about 24.8 days, keep their value.
            return (int) Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
