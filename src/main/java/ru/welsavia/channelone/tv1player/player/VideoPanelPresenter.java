/*
 * Connects an on-screen video control panel to a video player, in both directions. Panel actions
 * go through VideoPanelActionsListener: each one notifies the outer Callbacks, and most also drive
 * the player. Player events go through VideoPlayerListener, which updates the panel and forwards
 * them to Callbacks. start() stores the start position and the auto-play flag before preparing the
 * player, because onPrepared reads them. A main-thread timer hides the panel three seconds after
 * playback starts, and a seek-in-progress flag keeps the seek state shown while the user handles
 * the panel.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;

public class VideoPanelPresenter {

    private static final String TAG = "VideoPanelPresenter";

    /**
     * Delay in milliseconds before the panel auto-hides; startPanelTimer uses it each time it
     * restarts the countdown.
     */
    public static final int HIDE_PANEL_TIME_IN_MILLIS = 3000;

    private final VideoPanel mVideoPanel;

    protected final VideoPlayer mVideoPlayer;

    /**
     * Bound to the main looper, so the hide runnable always runs on the UI thread, whichever
     * thread scheduled it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Applied in onPrepared: a non-empty position is sought to before playback starts, and an
     * empty one leaves the player at its default start.
     */
    private PlaybackPosition mPlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition();

    /**
     * When false, onPrepared shows the pause state instead of calling start on the player.
     */
    private boolean mAutoPlayback = true;

    /**
     * setCallbacks replaces null with emptyCallbacksListener, so after start() this field holds a
     * usable listener.
     */
    private Callbacks mCallbacks;

    /**
     * Set by onStartSeek and cleared by onSeekComplete; while it is true, panel interaction keeps
     * showing the seek state.
     */
    private boolean mSeekInProgress = false;

    private Runnable mHidePanelTimer = new Runnable() {
        @Override
        public void run() {
            // Checked when the timer fires, not when it is posted, so a player paused or stopped
            // in the meantime keeps its controls visible.
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mVideoPanel.hide();
            }
        }
    };

    /**
     * Only the panel listener is attached here; the player listener is attached in start() and
     * detached in stop().
     */
    VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        mVideoPanel = videoPanel;
        mVideoPlayer = videoPlayer;
        mVideoPanel.setActionsListener(getVideoActionsListener());
    }

    private void startPanelTimer() {
        // Removing the pending runnable first means repeated calls restart one 3000 ms countdown
        // rather than queueing several hides.
        mHandler.removeCallbacks(mHidePanelTimer);
        mHandler.postDelayed(mHidePanelTimer, HIDE_PANEL_TIME_IN_MILLIS);
    }

    private void stopPanelTimer() {
        mHandler.removeCallbacks(mHidePanelTimer);
    }

    /**
     * Returns whatever setCallbacks last stored, possibly the no-op listener, for use by
     * subclasses.
     */
    protected Callbacks getCompletionListener() {
        return mCallbacks;
    }

    protected VideoPanel.Actions getVideoActionsListener() {
        return new VideoPanelActionsListener();
    }

    /**
     * Overridable factory; each call creates a fresh listener instance, and start() uses it to
     * attach to the player.
     */
    protected VideoPlayerListener getVideoPlayerListener() {
        return new VideoPlayerListener();
    }

    public void pause() {
        mVideoPlayer.pause();
        // Cancels any pending auto-hide so the panel is not scheduled to hide while paused.
        stopPanelTimer();
    }

    protected void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks == null ? emptyCallbacksListener : callbacks;
    }

    /**
     * Fields are set before prepareVideo because onPrepared reads mPlaybackPosition and
     * mAutoPlayback. position must be non-null, since isEmpty() is called on it; an empty position
     * passes hasStartPosition = false, and onPrepared then skips the seek.
     */
    public void start(Context context, @NonNull SourceInfo sourceInfo, PlaybackPosition position, boolean autoPlayback, Callbacks callbacks, @Nullable DrmInfo drmInfo, boolean needRebuild) {
        Loggi.d(TAG, "Start playing video from video data: [" + sourceInfo + "]");

        mPlaybackPosition = position;
        mAutoPlayback = autoPlayback;
        setCallbacks(callbacks);

        mVideoPanel.show();
        mVideoPanel.showEmptyState();

        mVideoPlayer.setCallbacksListener(getVideoPlayerListener());//set listeners for player events
        // Failures in panel setup or listener registration are logged and swallowed, so
        // preparation below is still attempted.
        try {
            mVideoPanel.show();
            // Only the ad controls variant of the panel has its advert label hidden here.
            if (mVideoPanel instanceof AdVideoControlsView) {
                mVideoPanel.hideAdvertLabel();
            }
            mVideoPanel.showEmptyState();

            mVideoPlayer.setCallbacksListener(getVideoPlayerListener());//set listeners for player events
        } catch (Exception e) {
            Loggi.d(TAG, e.toString());
        }

        try {
            // Preparation errors are only logged; this path does not report them through
            // Callbacks.onError.
            mVideoPlayer.prepareVideo(context, !position.isEmpty(), needRebuild, sourceInfo, drmInfo);
        } catch (Exception ex) {
            Loggi.d(TAG, "start() error=" + ex.getMessage());
        }
    }

    public void stop() {
        // Detaching first means this presenter no longer reacts to player events once stopping
        // begins; the panel is then removed and the hide timer cancelled.
        mVideoPlayer.setCallbacksListener(null);//remove listeners for player events
        mVideoPlayer.stop();
        mVideoPanel.gone();
        stopPanelTimer();
    }

    /**
     * Receives presenter events on behalf of the embedding code; every panel action is forwarded
     * here before or instead of reaching the player.
     */
    public interface Callbacks {

        void onError(Exception exception);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onStart();

        void onNextClick();

        void onPreviousClick();

        void onSeek(int position);

        /**
         * Arguments are (current, total), the reverse of the player's updateTimeInfo(total,
         * current).
         */
        void updateTime(int currentTime, int duration);

        void updateMuteState(boolean isMute);

        void updateBufferingInfo(int percent);

        void onQualityClick();

        void onMute(boolean isMute);

        void onCompletion();

        void showQualityControl(List<Quality> mAvailableQualities);

        void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime);

        void onMetadataUpdate(Metadata metadata, String message);
    }

    /**
     * Player events update the panel first and are then passed on to Callbacks.
     */
    protected class VideoPlayerListener implements PlayerCallbacks {

        @Override
        public void onError(Exception exception) {
            Loggi.d(TAG, "video player error");
            // stop() runs before the error is reported, so the listener is already detached and
            // the panel gone when onError is called.
            stop();
            mCallbacks.onError(exception);
        }

        @Override
        public void onMute(boolean isMute) {
            Loggi.d(TAG, "onMute() mute = " + isMute);
            mVideoPanel.showMuteState(isMute);
            if (mCallbacks != null)
                mCallbacks.onMute(isMute);
        }

        @Override
        public void onMetadataUpdate(Metadata metadata, String message) {
            Loggi.d(TAG, "onMetadataUpdate()");
            mCallbacks.onMetadataUpdate(metadata, message);
        }

        @Override
        public void onPause() {
            Loggi.d(TAG, "pause");
            mVideoPanel.showPauseState();
            stopPanelTimer();
        }

        @Override
        public void onResume() {
            Loggi.d(TAG, "play");
            mVideoPanel.showPlayState();
            startPanelTimer();
        }

        @Override
        public void updateTimeInfo(int total, int current) {
            // Integer division turns milliseconds into whole seconds for the log; for example,
            // 90500 ms logs as 90.
            Loggi.d(TAG, "updateTimeInfo() time info: " + current / 1000 + " / " + total / 1000);
            mVideoPanel.setTimeInfo(total, current);
            // The panel takes (total, current), while the callback takes (current, total).
            mCallbacks.updateTime(current, total);
        }

        @Override
        public void onPrepared() {
            Loggi.d(TAG, "onPrepared()");
            mVideoPanel.hideLoading();

            // The seek happens before start, so playback begins from the saved position.
            if (!mPlaybackPosition.isEmpty())
                mVideoPlayer.seekTo(mPlaybackPosition);

            if (mAutoPlayback) {
                // Skips start() if the player already reports STARTED.
                if (mVideoPlayer.getCurrentState() != VideoPlayer.State.STARTED)
                    mVideoPlayer.start();
            } else {
                mVideoPanel.showPauseState();
            }
        }

        @Override
        public void onPreparing() {
            Loggi.d(TAG, "onPreparing()");
            mVideoPanel.showLoading();
        }

        @Override
        public void onSeekComplete() {
            Loggi.d(TAG, "seek complete");
            mSeekInProgress = false;

            // Restores the play or pause controls after a seek; in any other state the seek state
            // stays shown.
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mVideoPanel.showPlayState();
                startPanelTimer();
            } else if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                mVideoPanel.showPauseState();
            }
        }

        @Override
        public void onStartSeek() {
            Loggi.d(TAG, "start seek");
            mSeekInProgress = true;
            mVideoPanel.showSeekState();
        }

        @Override
        public void updateBufferingInfo(int percent) {
            Loggi.d(TAG, "updateBufferingInfo() buffer = " + percent);
            mCallbacks.updateBufferingInfo(percent);
            // The callback receives the raw value, but the panel gets 0 for out-of-range input;
            // for example, -1 and 150 both show 0, while 40 shows 40.
            if (percent < 0 || percent > 100)
                mVideoPanel.setBufferInfo(0);
            else
                mVideoPanel.setBufferInfo(percent);
        }

        @Override
        public void onStarted() {
            Loggi.d(TAG, "onStarted()");
            mVideoPanel.showPlayState();
            startPanelTimer();
            mCallbacks.onStart();
        }

        @Override
        public void onPlaybackComplete() {
            Loggi.d(TAG, "playback complete");
            // Stops and detaches before onCompletion, so the completion handler sees a stopped
            // presenter.
            stop();
            mCallbacks.onCompletion();
        }
    }

    protected class VideoPanelActionsListener implements VideoPanel.Actions {

        /**
         * Records whether the panel was visible when a touch began; onStopInteractionWithPanel
         * compares it with visibility at the end.
         */
        private boolean startInteractionWithVisiblePanel;

        @Override
        public void onNextClick() {
            if (mCallbacks != null)
                mCallbacks.onNextClick();
            mVideoPlayer.next();
        }

        @Override
        public void onPauseClick() {
            if (mCallbacks != null)
                mCallbacks.onPauseClick();
            mVideoPlayer.pause();
        }

        @Override
        public void onPlayClick() {
            if (mCallbacks != null)
                mCallbacks.onPlayClick();
        }

        @Override
        public void onPreviousClick() {
            if (mCallbacks != null)
                mCallbacks.onPreviousClick();
            mVideoPlayer.previous();
        }

        @Override
        public void onQualityClick() {
            if (mCallbacks != null) {
                mCallbacks.onQualityClick();
                // The quality list is only fetched from the player when Callbacks are set.
                mCallbacks.showQualityControl(mVideoPlayer.getAvailableQualities());
            }
        }

        @Override
        public void onSeek(int position) {
            if (mCallbacks != null)
                mCallbacks.onSeek(position);
            mVideoPlayer.seekTo(position);
        }

        @Override
        public void onStartInteractionWithPanel() {
            // Visibility is captured before the timer is cancelled, so it reflects the panel as it
            // was when the touch started.
            startInteractionWithVisiblePanel = mVideoPanel.isVisible();

            stopPanelTimer();

            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else {
                // States other than STARTED, PAUSED and STOPPED leave the panel as it is.
                switch (mVideoPlayer.getCurrentState()) {
                    case STARTED:
                        mVideoPanel.showPlayState();
                        break;
                    case PAUSED:
                        mVideoPanel.showPauseState();
                        break;
                    case STOPPED:
                        mVideoPanel.showStopState();
                        break;
                }
            }
        }

        @Override
        public void onStopInteractionWithPanel(boolean isVisible) {
            // If the player is STARTED and the panel was visible both when the touch began and
            // when it ended, the panel hides after 100 ms instead of 3000. Otherwise the play
            // state is shown and the 3000 ms timer restarts. A paused or stopped player gets no
            // timer, so the panel stays.
            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                if (startInteractionWithVisiblePanel && isVisible) {
                    mHandler.removeCallbacks(mHidePanelTimer);
                    mHandler.postDelayed(mHidePanelTimer, 100);
                } else {
                    mVideoPanel.showPlayState();
                    startPanelTimer();
                }
            }
        }

        @Override
        public void onStopClick() {
            if (mCallbacks != null)
                mCallbacks.onStopClick();
            mVideoPlayer.stop();
        }
    }

    /**
     * No-op Callbacks that setCallbacks installs for null, letting listener code call mCallbacks
     * without checks.
     */
    private Callbacks emptyCallbacksListener = new Callbacks() {
        @Override
        public void onPlayClick() {
            //ignore
        }

        @Override
        public void onCompletion() {
            //ignore
        }

        @Override
        public void onQualityClick() {
            //ignore
        }

        @Override
        public void onMute(boolean isMute) {
            //ignore
        }

        @Override
        public void onPauseClick() {
            //ignore
        }

        @Override
        public void onError(Exception exception) {
            //ignore
        }

        @Override
        public void onStopClick() {
            //ignore
        }

        @Override
        public void onStart() {
            //ignore
        }

        @Override
        public void onNextClick() {
            //ignore
        }

        @Override
        public void onPreviousClick() {
            //ignore
        }

        @Override
        public void onSeek(int position) {
            //ignore
        }

        @Override
        public void updateTime(int currentTime, int duration) {
            //ignore
        }

        @Override
        public void updateMuteState(boolean isMute) {
            //ignore
        }

        @Override
        public void updateBufferingInfo(int percent) {
            //ignore
        }

        @Override
        public void showQualityControl(List<Quality> mAvailableQualities) {
            //ignore
        }

        @Override
        public void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime) {
            //ignore
        }

        @Override
        public void onMetadataUpdate(Metadata metadata, String message) {
            //ignore
        }
    };
}
