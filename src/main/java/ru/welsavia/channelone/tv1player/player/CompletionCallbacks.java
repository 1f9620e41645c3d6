/*
 * Events the player reports outward: control taps, and the start, pause, completion and error of
 * pre-, mid-, pause- and post-roll adverts. It also covers main video start, completion and error,
 * seeking, muting, quality selection and stream metadata. Advert start events carry the advert's
 * video URL, and click-through carries the target URL.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Quality;

public interface CompletionCallbacks {
    void onStopClick();

    void onPreviousClick();

    void onClickThrough(String url);

    void onMidRollStarted(String adVideoUrl);

    void onPauseRollStarted(String adVideoUrl);

    void onQualityClick();

    void onNextClick();

    void onPauseClick();

    void onPlayClick();

    void onPreRollStarted(String adVideoUrl);

    void onPreRollCompleted();

    void onMidRollCompleted();

    void onPauseRollCompleted();

    void onPostRollStarted(String adVideoUrl);

    void onPostRollCompleted();

    void showQualityControl(List<Quality> qualityList);

    void onPreRollError();

    void onPostRollError();

    void onSeek(int playerNewPosition);

    void onMute(boolean isMute);

    void onPreRollPaused();

    void onMidRollPaused();

    void onPauseRollPaused();

    void onPostRollPaused();

    void onPauseRollError();

    void onMidRollError();

    void onStartMainVideo();

    void onMainVideoPlaybackCompleted();

    void onMainVideoPlaybackError();

    void onMetadataUpdate(Metadata metadata, String programTitle);
}
