/*
 * Registration points for player event listeners: one combined PlayerCallbacks receiver plus
 * separate listeners, declared in VideoPlayer, for state, errors, time, metadata, duration,
 * seeking, buffering, qualities, volume, captions and skip navigation. It is package-private, so
 * only code in this package sees it.
 */
package ru.welsavia.channelone.tv1player.player;

interface VideoPlayerCallbacks {

    /**
     * VideoPanelPresenter passes its VideoPlayerListener here in start() and null in stop() to
     * detach it.
     */
    void setCallbacksListener(PlayerCallbacks listener);

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener);

    void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener);

    void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener);

    void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener);

    void setOnAvailableQualitiesListener(VideoPlayer.OnAvailableQualitiesListener qualitiesListener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener qualityChangeListener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener volumeChangedListener);

    void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener onCaptionsAvailableListener);

    void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener captionsChangeListener);

    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNextListener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPreviousListener);
}
