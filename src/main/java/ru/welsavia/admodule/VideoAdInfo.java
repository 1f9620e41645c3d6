/*
 * Holds the values the VAST converter derived for one video ad and hands them out through getters.
 * Every field is set once in the constructor. The source and tracking lists are stored as given,
 * not copied, so later changes to them by the caller show through. getTrackingsByType filters the
 * tracking list on each call and returns a new list.
 */
package ru.welsavia.admodule;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.admodule.tracking.Tracking;

/**
 * A loaded video ad. All times are in milliseconds; a skip or close time of 0 means the button is
 * never shown.
 */
public class VideoAdInfo implements Ad.AdInfo {

    /**
     * Returned by getType, so code holding only an Ad.AdInfo can tell this kind of info apart.
     */
    public static final int TYPE_VIDEO = 1;

    private final String mId;
    private final int mVideoDuration;
    /**
     * As built by the converter: playable media files in document order; it may be empty when no
     * file qualified.
     */
    private final List<AdSource> mAdSources;
    private final String mClickThroughUrl;
    /**
     * Trackings of every response in the chain, in chain order, so the URLs of outer wrappers come
     * before those of the InLine ad.
     */
    private final List<Tracking> mTrackings;
    /**
     * The converter falls back to 0 for skip, close and start time when the value is absent or
     * unparsable.
     */
    private final int mSkipTime;
    private final int mCloseTime;
    private final int mStartTime;
    private final String mLinkText;
    /**
     * The converter takes this from the isClickable extension, or, without that extension, from
     * whether a click-through URL exists.
     */
    private final boolean mClickable;
    private final boolean mAdControlsAllowed;
    private final AdCloseEnum mCloseAct;

    public VideoAdInfo(String id, int videoDuration, List<AdSource> adSources, String clickThroughUrl,
                       List<Tracking> trackings, int skipTime, int closeTime, int startTime,
                       String linkText, boolean clickable, boolean adControlsAllowed, AdCloseEnum closeAct) {
        mId = id;
        mVideoDuration = videoDuration;
        mAdSources = adSources;
        mClickThroughUrl = clickThroughUrl;
        mTrackings = trackings;
        mSkipTime = skipTime;
        mCloseTime = closeTime;
        mStartTime = startTime;
        mLinkText = linkText;
        mClickable = clickable;
        mAdControlsAllowed = adControlsAllowed;
        mCloseAct = closeAct;
    }

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    /**
     * Never null; empty when the ad has no tracking of this type.
     */
    public List<Tracking> getTrackingsByType(String type) {
        List<Tracking> result = new ArrayList<>();
        for (Tracking tracking : mTrackings) {
            // The type argument must not be null, since equals is called on it; a tracking whose
            // own type is null never matches.
            if (type.equals(tracking.getType())) {
                result.add(tracking);
            }
        }
        return result;
    }

    public String getId() {
        return mId;
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    public List<AdSource> getAdSources() {
        return mAdSources;
    }

    public String getClickThroughUrl() {
        return mClickThroughUrl;
    }

    public int getSkipTime() {
        return mSkipTime;
    }

    public int getCloseTime() {
        return mCloseTime;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public String getLinkText() {
        return mLinkText;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public boolean isAdControlsAllowed() {
        return mAdControlsAllowed;
    }

    public AdCloseEnum getCloseAct() {
        return mCloseAct;
    }
}
