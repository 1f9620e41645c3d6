/*
 * Describes one playable entry that can be serialized. It holds a video id and title, and
 * alternative stream URLs: plain, download, DASH and DASH with DRM. It also holds four ad-roll URL
 * lists, a table name, a web URL, a saved playback position, a duration and a poster. The two
 * constructors differ only in whether duration and poster are set. After construction, only the
 * plain and both DASH URLs, the duration and the poster can be changed. Serializing an instance
 * succeeds only if its PlaybackPosition and list objects are themselves serializable.
 */
package ru.welsavia.channelone.tv1player.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class PlayListItem implements Serializable {
    private int mVideoId;
    private String title;
    private String mVideoUrl;
    private String mVideoDownloadUrl;
    private String mVideoMpegDashUrl;
    private String mVideoMpegDashDrmUrl;
    private List<String> mPreRollUrl;
    private List<String> mPostRollUrl;
    private List<String> mPauseRollUrl;
    private List<String> mMidRollUrl;
    private String mTableName;
    private String mWebUrl;
    private String poster;
    /**
     * This stays 0 when the shorter constructor is used, until setDuration is called.
     */
    private int duration;

    /**
     * Stored as passed, it takes part in Java serialization with the other fields and is printed
     * by toString.
     */
    private PlaybackPosition playbackPosition;

    public PlayListItem(int mVideoId, String title, @NonNull String mVideoUrl, @Nullable String mVideoMpegDashUrl,
                        @Nullable String mVideoMpegDashDrmUrl, @NonNull String mVideoDownloadUrl,List<String> mPreRollUrl,
                        List<String> mPostRollUrl, List<String> mPauseRollUrl, List<String> mMidRollUrl, String mTableName,
                        String mWebUrl, PlaybackPosition playbackPosition) {
        this.mVideoId = mVideoId;
        this.title = title;
        this.mVideoUrl = mVideoUrl;
        this.mVideoDownloadUrl = mVideoDownloadUrl;
        this.mVideoMpegDashUrl = mVideoMpegDashUrl;
        this.mVideoMpegDashDrmUrl = mVideoMpegDashDrmUrl;
        this.mPreRollUrl = mPreRollUrl;
        this.mPostRollUrl = mPostRollUrl;
        this.mPauseRollUrl = mPauseRollUrl;
        this.mMidRollUrl = mMidRollUrl;
        this.mTableName = mTableName;
        this.mWebUrl = mWebUrl;
        this.playbackPosition = playbackPosition;
    }

    public PlayListItem(int mVideoId, String title, String mVideoUrl, @Nullable String mVideoMpegDashUrl,
                        @Nullable String mVideoMpegDashDrmUrl, String mVideoDownloadUrl, List<String> mPreRollUrl,
                        List<String> mPostRollUrl, List<String> mPauseRollUrl, List<String> mMidRollUrl, String mTableName,
                        String mWebUrl, PlaybackPosition playbackPosition, int duration, String poster) {
        this.mVideoId = mVideoId;
        this.title = title;
        this.mVideoUrl = mVideoUrl;
        this.mVideoDownloadUrl = mVideoDownloadUrl;
        this.mVideoMpegDashUrl = mVideoMpegDashUrl;
        this.mVideoMpegDashDrmUrl = mVideoMpegDashDrmUrl;
        this.mPreRollUrl = mPreRollUrl;
        this.mPostRollUrl = mPostRollUrl;
        this.mPauseRollUrl = mPauseRollUrl;
        this.mMidRollUrl = mMidRollUrl;
        this.mTableName = mTableName;
        this.mWebUrl = mWebUrl;
        this.playbackPosition = playbackPosition;
        this.duration = duration;
        this.poster = poster;
    }

    public int getDuration() {
        return duration;
    }

    public PlaybackPosition getPlaybackPosition() {
        return playbackPosition;
    }

    public String getPoster() {
        return poster;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getmMidRollUrl() {
        return mMidRollUrl;
    }

    public List<String> getmPauseRollUrl() {
        return mPauseRollUrl;
    }

    public List<String> getmPostRollUrl() {
        return mPostRollUrl;
    }

    public List<String> getmPreRollUrl() {
        return mPreRollUrl;
    }

    public String getmTableName() {
        return mTableName;
    }

    public String getmVideoDownloadUrl() {
        return mVideoDownloadUrl;
    }

    public int getmVideoId() {
        return mVideoId;
    }

    public String getmVideoMpegDashDrmUrl() {
        return mVideoMpegDashDrmUrl;
    }

    public String getmVideoMpegDashUrl() {
        return mVideoMpegDashUrl;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public String getmWebUrl() {
        return mWebUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * The DASH URLs may be replaced after construction and may be null, as the constructor
     * annotations allow.
     */
    public void setmVideoMpegDashDrmUrl(String mVideoMpegDashDrmUrl) {
        this.mVideoMpegDashDrmUrl = mVideoMpegDashDrmUrl;
    }

    public void setmVideoMpegDashUrl(String mVideoMpegDashUrl) {
        this.mVideoMpegDashUrl = mVideoMpegDashUrl;
    }

    public void setmVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    @Override
    public String toString() {
        // The output omits the download URL, the pause-roll and mid-roll lists, the duration and
        // the poster. Lists print through their own toString, and null fields print as "null".
        return "PlaylistItem=" + "{\n" +
                "videoId=" + mVideoId + ",\n" +
                "title=" + title + ",\n" +
                "url=" + mVideoUrl + ",\n" +
                "mpegDashUrl=" + mVideoMpegDashUrl + ",\n" +
                "mpegDashDrmUrl=" + mVideoMpegDashDrmUrl + ",\n" +
                "preroll=" + mPreRollUrl + ",\n" +
                "postroll=" + mPostRollUrl + ",\n" +
                "tableName=" + mTableName + ",\n" +
                "mWebUrl=" + mWebUrl + ",\n" +
                "playbackPosition=" + playbackPosition +
                "}";
    }
}
