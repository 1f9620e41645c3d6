/*
 * Operations a video playback engine exposes: lifecycle (prepare, start, pause, stop, release),
 * track navigation, seeking, quality, caption and volume control, and queries for position,
 * buffering, bitrate, state and errors. VideoPanelPresenter drives a player through calls of this
 * kind.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public interface VideoPlayerView {

    void pause();

    void previous();

    void next();

    void stop();

    void start();

    void startTimer();

    void stopTimer();

    /**
     * VideoPanelPresenter passes hasStartPosition = true only when its PlaybackPosition is
     * non-empty; drmInfo may be null.
     */
    void prepareVideo(Context context, boolean hasStartPosition, boolean needRebuild, SourceInfo sourceInfo, @Nullable DrmInfo drmInfo);

    void release();

    void setDisplay(PlayerView playerView);

    /**
     * Takes a raw position; the panel's int seek position reaches the player through this form.
     */
    void seekTo(long newPosition);

    /**
     * Form used by VideoPanelPresenter.onPrepared to restore a saved PlaybackPosition.
     */
    void seekTo(PlaybackPosition playbackPosition);

    long getCurrentPosition();

    long getBufferedPosition();

    long getDuration();

    long getBitrate();

    void setQuality(Quality quality);

    void setVolumeEnabled(boolean enabled);

    /**
     * VideoPanelPresenter branches on the STARTED, PAUSED and STOPPED values returned here.
     */
    VideoPlayer.State getCurrentState();

    ErrorPlayer getLastError();

    long getBandwidth();

    void sendTimeInfoToVideoPanel();

    boolean getVolumeMuteState();

    Quality getQuality();

    List<Quality> getAvailableQualities();

    void enableTextSubtitle();

    void disableTextSubtitle();

    void setCaptions(Caption caption);

    List<Caption> getAvailableCaptions();

    boolean getBufferingSate();

    int getCurrentWindowIndex();

}
