/*
 * Events a VitrinaTVPlayer reports to its host: initialisation, control clicks, mute and seek,
 * advert state, errors with a code and fatal flag, metadata updates, and playlist or skip
 * navigation.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.metadata.Metadata;

public interface VitrinaTVPlayerListener {

    void onInitVitrinaTVPlayer(VitrinaTVPlayer player);

    void onNextClick();

    void onPreviousClick();

    void onPauseClick();

    void onPlayClick();

    void onStopClick();

    void onMute(boolean isMute);

    void onSeek(int progress);

    void onQualityClick();

    void onPausedAdvertVitrinaTVPlayer();

    void onAdvertVitrinaTVPlayer(boolean advert);

    /**
     * Carries a message, a VideoPlayer.ErrorCode and whether the error is fatal.
     */
    void onErrorVitrinaTVPlayer(String message, VideoPlayer.ErrorCode errorCode, boolean isFatal);

    void onMetadataUpdate(Metadata metadata, String message);

    void onPlaylistNext();

    void onSkipNext();

    void onSkipPrevious();
}
