/*
 * Implements ExoPlayer's player, metadata, media source and DRM listener interfaces and turns each
 * callback it receives into one debug or error line, with no effect on playback. Most callbacks
 * log only their own arguments. On every track change the selector passed in is read to list each
 * renderer's groups and tracks with their support level.
 */
package ru.welsavia.channelone.tv1player.util;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Logs player, metadata, media source and DRM events through Loggi, and the tracks the selector
 * mapped each time they change.
 */
public class EventLogger implements Player.EventListener, MetadataOutput, MediaSourceEventListener,
        DrmSessionEventListener {

    private static final String TAG = "EventLogger";

    /**
     * Read only in onTracksChanged; its current mapping, not that callback's arguments, is what
     * gets logged.
     */
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    // Player.EventListener

    @Override
    public void onPlaybackStateChanged(int state) {
        // getStateString turns the int into a name, so a value outside the four known states shows
        // as "?".
        Loggi.d(TAG, "state [" + getStateString(state) + "]");
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // The reason is logged as its raw int constant, not as a name.
        Loggi.d(TAG, "playWhenReady [" + playWhenReady + ", reason " + reason + "]");
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Loggi.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition,
                                        int reason) {
        // Only the two positions are logged, not the window or period indexes, so a jump between
        // windows at equal positions prints the same number twice.
        Loggi.d(TAG, "positionDiscontinuity [" + oldPosition.positionMs + " -> "
                + newPosition.positionMs + ", reason " + reason + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // error.type is logged as its int, with the exception's stack trace attached.
        Loggi.e("playerFailed [type " + error.type + "]", error);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Null before the selector has mapped any tracks, e.g. before the first preparation; one
        // line is then logged instead of the loop.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Loggi.d(TAG, "tracks [] no mapped tracks");
            return;
        }
        // Walks renderer, group, then track, one line per track: two renderers with three video
        // tracks and one audio track in single groups give four lines.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    // The support value is the renderer's capability for that track, made readable
                    // by C.getFormatSupportString.
                    Loggi.d(TAG, "track [renderer " + mappedTrackInfo.getRendererName(rendererIndex)
                            + ", group " + groupIndex + "] " + Format.toLogString(trackGroup.getFormat(trackIndex))
                            + " support=" + C.getFormatSupportString(
                            mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)));
                }
            }
        }
    }

    // MetadataOutput

    @Override
    public void onMetadata(Metadata metadata) {
        // One line per entry, so metadata with no entries logs nothing.
        for (int i = 0; i < metadata.length(); i++) {
            Loggi.d(TAG, "metadata " + metadata.get(i));
        }
    }

    // MediaSourceEventListener

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
                            boolean wasCanceled) {
        // Logged whether or not the load was cancelled; the flag tells the two apart.
        Loggi.e("loadError [" + loadEventInfo.uri + ", canceled " + wasCanceled + "]", error);
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                          MediaLoadData mediaLoadData) {
        // Fires when the format being played out changes, e.g. on an adaptive bitrate switch.
        Loggi.d(TAG, "downstreamFormat " + Format.toLogString(mediaLoadData.trackFormat));
    }

    // DrmSessionEventListener

    @Override
    public void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        Loggi.d(TAG, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                         Exception error) {
        // DRM failures go to the error level with the exception attached, while key loads are only
        // debug lines.
        Loggi.e("drmSessionManagerError", error);
    }

    /**
     * Maps Player's four STATE_ constants to names for log lines.
     */
    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_ENDED:
                return "ENDED";
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_READY:
                return "READY";
            default:
                return "?";
        }
    }
}
