/*
 * Low-level events from the video player: preparation, start, pause and resume, buffering percent,
 * duration and position ticks, seeking, errors, mute, completion and metadata.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.metadata.Metadata;

public interface PlayerCallbacks {

    void onPreparing();

    void onPrepared();

    void onStarted();

    void onPause();

    void onResume();

    void updateBufferingInfo(int currentPercent);

    void updateTimeInfo(int duration, int currentTime);

    void onStartSeek();

    void onSeekComplete();

    void onError(Exception exception);

    void onMute(boolean isMute);

    void onPlaybackComplete();

    void onMetadataUpdate(Metadata metadata, String programTitle);

}
