/*
 * Simple XML mapping of a VAST document down to the few elements the ad module reads, each class
 * one element level: VAST, Ad, InLine or Wrapper, Creative, Linear and its children. Text getters
 * go through trim, so blank or padded text reaches callers as null or trimmed. List getters return
 * null when the element is absent, so callers check before iterating. Ad, Impression, Error and
 * ClickTracking repeat directly in their parent, while Creatives, Extensions, TrackingEvents and
 * MediaFiles have a wrapping element.
 */
package ru.welsavia.admodule.parse;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.List;

/**
 * One VAST response (VAST 2.0/3.0). Only the elements the ad module uses are mapped, everything
 * else is skipped (strict = false). A response may be an InLine ad or a Wrapper that points to
 * the next VAST URL.
 */
@Root(name = "VAST", strict = false)
public class Vast {

    /**
     * Kept raw; read only through getVersion and toString.
     */
    @Attribute(name = "version", required = false)
    private String mVersion;

    /**
     * inline = true because Ad elements sit directly under VAST with no list element around them.
     */
    @ElementList(entry = "Ad", inline = true, required = false)
    private List<VastAd> mAds;

    /**
     * Null when the document holds no Ad, so an empty VAST counts as "no ad" in AdManager.
     */
    public String getVersion() {
        // With ads present the result can still be null when the version attribute is missing.
        return mAds == null || mAds.isEmpty() ? null : mVersion;
    }

    /**
     * The first Ad of the document: the module plays one ad per request.
     */
    public VastAd getAd() {
        // Later Ad elements are parsed but never returned.
        return mAds == null || mAds.isEmpty() ? null : mAds.get(0);
    }

    @Override
    public String toString() {
        // Only the number of ads is shown, not their content.
        return "Vast {version='" + mVersion + "', ads=" + (mAds == null ? 0 : mAds.size()) + '}';
    }

    /**
     * Both InLine and Wrapper are optional; callers decide which one counts when both or neither
     * are present.
     */
    @Root(strict = false)
    public static class VastAd {

        @Attribute(name = "id", required = false)
        private String mId;

        /**
         * InLine and Wrapper share AdPart, since the converter reads impressions, errors,
         * creatives and extensions from both.
         */
        @Element(name = "InLine", required = false)
        private AdPart mInLine;

        @Element(name = "Wrapper", required = false)
        private AdPart mWrapper;

        public String getId() {
            return mId;
        }

        public AdPart getInLine() {
            return mInLine;
        }

        public AdPart getWrapper() {
            return mWrapper;
        }
    }

    /**
     * The content of an InLine or a Wrapper element. VASTAdTagURI is found only in a Wrapper,
     * media files and the click-through only in an InLine.
     */
    @Root(strict = false)
    public static class AdPart {

        /**
         * Read as TextValue so the URL is trimmed like any other text.
         */
        @Element(name = "VASTAdTagURI", required = false)
        private TextValue mAdTagUri;

        /**
         * Impression elements repeat directly inside the part, so this list is inline.
         */
        @ElementList(entry = "Impression", inline = true, required = false)
        private List<TextValue> mImpressions;

        @ElementList(entry = "Error", inline = true, required = false)
        private List<TextValue> mErrors;

        /**
         * Creatives has its own parent element, so this list is not inline.
         */
        @ElementList(name = "Creatives", entry = "Creative", required = false)
        private List<Creative> mCreatives;

        @ElementList(name = "Extensions", entry = "Extension", required = false)
        private List<Extension> mExtensions;

        public String getAdTagUri() {
            return mAdTagUri == null ? null : mAdTagUri.getValue();
        }

        public List<TextValue> getImpressions() {
            return mImpressions;
        }

        public List<TextValue> getErrors() {
            return mErrors;
        }

        public List<Creative> getCreatives() {
            return mCreatives;
        }

        public List<Extension> getExtensions() {
            return mExtensions;
        }
    }

    @Root(strict = false)
    public static class Creative {

        /**
         * Only Linear is mapped; a Creative holding a companion or non-linear element parses with
         * mLinear null.
         */
        @Element(name = "Linear", required = false)
        private Linear mLinear;

        public Linear getLinear() {
            return mLinear;
        }
    }

    @Root(strict = false)
    public static class Linear {

        /**
         * Kept as the raw attribute, since it may be a time or a percentage; the converter parses
         * it.
         */
        @Attribute(name = "skipoffset", required = false)
        private String mSkipOffset;

        /**
         * Text such as "00:00:30"; the converter turns it into milliseconds.
         */
        @Element(name = "Duration", required = false)
        private TextValue mDuration;

        @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
        private List<TrackingEvent> mTrackingEvents;

        @Element(name = "VideoClicks", required = false)
        private VideoClicks mVideoClicks;

        @ElementList(name = "MediaFiles", entry = "MediaFile", required = false)
        private List<MediaFile> mMediaFiles;

        public String getSkipOffset() {
            return mSkipOffset;
        }

        public String getDuration() {
            return mDuration == null ? null : mDuration.getValue();
        }

        public List<TrackingEvent> getTrackingEvents() {
            return mTrackingEvents;
        }

        public VideoClicks getVideoClicks() {
            return mVideoClicks;
        }

        public List<MediaFile> getMediaFiles() {
            return mMediaFiles;
        }
    }

    @Root(strict = false)
    public static class VideoClicks {

        @Element(name = "ClickThrough", required = false)
        private TextValue mClickThrough;

        /**
         * ClickTracking elements repeat inside VideoClicks, so this list is inline while
         * ClickThrough is a single element.
         */
        @ElementList(entry = "ClickTracking", inline = true, required = false)
        private List<TextValue> mClickTrackings;

        public String getClickThrough() {
            return mClickThrough == null ? null : mClickThrough.getValue();
        }

        public List<TextValue> getClickTrackings() {
            return mClickTrackings;
        }
    }

    @Root(strict = false)
    public static class TrackingEvent {

        /**
         * The event name as written, e.g. "start" or "closeLinear"; the converter renames only
         * closeLinear.
         */
        @Attribute(name = "event", required = false)
        private String mEvent;

        /**
         * The tracking URL is the element's own text.
         */
        @Text(required = false)
        private String mUrl;

        public String getEvent() {
            return mEvent;
        }

        public String getUrl() {
            return trim(mUrl);
        }
    }

    @Root(strict = false)
    public static class MediaFile {

        /**
         * The MIME type by which the converter decides whether the file is playable.
         */
        @Attribute(name = "type", required = false)
        private String mType;

        /**
         * Kept as a string so a malformed value cannot fail the parse; the converter falls back to
         * 0.
         */
        @Attribute(name = "bitrate", required = false)
        private String mBitrate;

        @Text(required = false)
        private String mUrl;

        public String getType() {
            return mType;
        }

        public String getBitrate() {
            return mBitrate;
        }

        public String getUrl() {
            return trim(mUrl);
        }
    }

    @Root(strict = false)
    public static class Extension {

        /**
         * The key under which the converter stores the value, e.g. "skipTime".
         */
        @Attribute(name = "type", required = false)
        private String mType;

        @Text(required = false)
        private String mValue;

        public String getType() {
            return mType;
        }

        public String getValue() {
            return trim(mValue);
        }
    }

    /**
     * An element whose text is its value (URLs often come in CDATA with white space around).
     */
    @Root(strict = false)
    public static class TextValue {

        @Text(required = false)
        private String mValue;

        public String getValue() {
            return trim(mValue);
        }
    }

    /**
     * Blank text counts as absent.
     */
    private static String trim(String value) {
        // For example "  abc \n" gives "abc" and a text of only spaces gives null.
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
