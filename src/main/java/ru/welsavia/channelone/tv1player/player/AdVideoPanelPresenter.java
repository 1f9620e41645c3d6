/*
 * Plays one video advert on top of the shared panel presenter. start takes an ad, picks one media
 * URL by the saved quality setting and hands it to the base player. Player progress callbacks
 * report quartile, start, completion and error events to the ad and decide when the skip, close,
 * volume and link controls appear. Panel taps report skip, close, click-through and mute events.
 * Boolean flags shared by both paths ensure a close is reported only if the ad started and did not
 * end another way, and after stop an instance refuses to start again.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.exceptions.CustomException;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;
import ru.welsavia.channelone.tv1player.util.StringUtils;

public class AdVideoPanelPresenter extends VideoPanelPresenter {

    private static final String TAG = "AdVideoPanelPresenter";

    /**
     * Fractions of the played share at which quartile events fire, compared with position divided
     * by duration.
     */
    private static final float FIRST_QUARTILE = 0.25f;
    private static final float MID_POINT = 0.5f;
    private static final float THIRD_QUARTILE = 0.75f;
    private AdVideoPanel mAdVideoPanel;
    private VideoAdInfo mVideoInfo;
    private Ad mAd;
    /**
     * One-shot flags that become true once their event is reported. The pause and close reports
     * check them, so neither is sent after the ad has ended by completion, skip, error or
     * click-through.
     */
    private boolean mFirstQuartileIsTracked = false;
    private boolean mMidPointIsTracked = false;
    private boolean mThirdQuartileIsTracked = false;
    private boolean mStartIsTracked = false;
    private boolean mCompleteIsTracked = false;
    private boolean mSkipIsTracked = false;
    private boolean mPlayErrorIsTracked = false;
    private boolean mClickThroughIsTracked = false;
    /**
     * Set only after a successful start; a second start call throws.
     */
    private boolean mStarted = false;
    /**
     * Set by the first stop call; from then on start throws and stop reports nothing more.
     */
    private boolean mDestroyed = false;
    private Context context;

    AdVideoPanelPresenter(@NonNull Context context, @NonNull AdVideoPanel videoPanel, @NonNull VideoPlayer videoPlayer) {
        super(videoPanel, videoPlayer);
        this.context = context;
        mAdVideoPanel = videoPanel;

        // These handlers use mAd and mVideoInfo, which start assigns. They also cast the
        // completion listener to AdCallbacksListener, so the Callbacks given to start must
        // implement it.
        mAdVideoPanel.setAdvertActionsListener(new AdVideoPanel.AdvertActions() {
            @Override
            public void onCloseClick() {
                mAd.adClosed();
                // Marking the ad as skipped before stop keeps stop from sending a second close
                // report.
                mSkipIsTracked = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onSkipClick() {
                mAd.adSkipped();
                // Same ordering as close: the skip flag keeps stop from also reporting adClosed.
                mSkipIsTracked = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onClickThrough(boolean isOnVideoClick) {
                mAd.adClickedThrough(isOnVideoClick);
                // Once a click-through is recorded, a later stop no longer reports the ad as
                // closed.
                mClickThroughIsTracked = true;
                String clickThroughUrl = mVideoInfo.getClickThroughUrl();
                // The URL is forwarded only if it contains an http or https scheme somewhere in
                // the string; otherwise the tap is only reported to the ad.
                if (clickThroughUrl != null && (clickThroughUrl.contains("http://") || clickThroughUrl.contains("https://"))) {
                    ((AdCallbacksListener) getCompletionListener()).onClickThrough(clickThroughUrl, mVideoInfo.getCloseAct());
                }
            }

            @Override
            public void onVolumeClick(boolean isSoundOn) {
                // A true isSoundOn is reported to the ad as muted and false as unmuted, and the
                // flag itself is passed unchanged to updateMuteState.
                if (isSoundOn){
                    mAd.adMuted();
                } else {
                    mAd.adUnmuted();
                }
                getCompletionListener().updateMuteState(isSoundOn);
            }
        });
    }

    @Override
    protected VideoPanel.Actions getVideoActionsListener() {
        return super.getVideoActionsListener();
    }

    @Override
    protected VideoPanelPresenter.VideoPlayerListener getVideoPlayerListener() {
        return new AdVideoPlayerListener();
    }

    /**
     * Entry point for adverts. The ad's info must be a VideoAdInfo, since it is cast without a
     * check.
     */
    public void start(Context context,
                      Ad ad,
                      @Nullable DrmInfo drmInfo,
                      AdCallbacksListener callbacksListener
    ) throws IllegalStateException {
        if (mDestroyed) {
            throw new IllegalStateException(TAG + " is destroyed ");
        }

        if (mStarted) {
            throw new IllegalStateException(TAG + " already is started ");
        }

        mVideoInfo = (VideoAdInfo) ad.getInfo();
        mAd = ad;

        String videoUrl = selectAdvertUrlBasedOnQuality(mVideoInfo.getAdSources());
        SourceInfo sourceInfo = SourceInfo.createDifferentVideoSourceData(videoUrl);
        // With no usable source, the presenter is stopped, which also marks it destroyed, and the
        // error goes to the callbacks instead of starting the player.
        if (StringUtils.isNullOrEmpty(videoUrl)) {
            stop();
            callbacksListener.onError(new CustomException("Empty or null video URL"));
        } else {
            Loggi.d("video url is: " + videoUrl);
            // Starts from an empty playback position with the fullscreen flag set and without
            // recreating the player.
            super.start(context, sourceInfo, PlaybackPosition.getEmptyPlaybackPosition(), true, callbacksListener, drmInfo, false);
            mStarted = true;
        }
    }

    @Override
    public void start(
        Context context,
        @NonNull final SourceInfo sourceData,
        PlaybackPosition startPosition,
        boolean isNeedMakePlayerUiFullscreen,
        VideoPanelPresenter.Callbacks video1channelPlayerCallbacks,
        @Nullable DrmInfo drmInfo,
        boolean isNeedRecreatePlayer
    ) throws IllegalStateException {
        // The plain source-based start is blocked, so adverts always go through the Ad overload
        // that sets up the tracking state.
        throw new IllegalStateException("" + TAG);
    }

    @Override
    public void pause() {
        super.pause();
        // A pause is reported only between the start event and any ending event.
        if (mStartIsTracked && !mCompleteIsTracked && !mSkipIsTracked && !mPlayErrorIsTracked) {
            mAd.adPaused();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // The destroyed flag limits the close report to at most one, however often stop is called.
        if (!mDestroyed) {
            if (mStartIsTracked && !mCompleteIsTracked && !mSkipIsTracked && !mPlayErrorIsTracked && !mClickThroughIsTracked) {
                mAd.adClosed();
            }
            mDestroyed = true;
        }
    }

    private class AdVideoPlayerListener extends VideoPanelPresenter.VideoPlayerListener {

        @Override
        public void updateTimeInfo(int duration, int position) {
            super.updateTimeInfo(duration, position);

            // The else-if chain fires at most one quartile per update. A jump from 10% to 80%
            // reports the first quartile now, then the midpoint and third quartile on the next two
            // updates, as long as the position stays past them.
            if (!mFirstQuartileIsTracked) {
                if (getProgressPlaying(duration, position) >= FIRST_QUARTILE) {
                    mFirstQuartileIsTracked = true;
                    mAd.adFirstQuartilePlayed();
                }
            } else if (!mMidPointIsTracked) {
                if (getProgressPlaying(duration, position) >= MID_POINT) {
                    mMidPointIsTracked = true;
                    mAd.adMidpointPlayed();
                }
            } else if (!mThirdQuartileIsTracked) {
                if (getProgressPlaying(duration, position) >= THIRD_QUARTILE) {
                    mThirdQuartileIsTracked = true;
                    mAd.adThirdQuartilePlayed();
                }
            }

            // The link button and frame are re-evaluated on every tick, so they follow the current
            // position.
            configureLinkButton(duration, position);
            configureLinkFrame(mVideoInfo.isClickable());

            // The countdown text appears only if the ad is longer than the skip time and controls
            // are allowed; once the position passes the skip time, the button replaces it. With
            // skip time 5 and duration 30, position 3 shows the countdown and position 6 shows the
            // button.
            if (mVideoInfo.getSkipTime() > 0 && duration > mVideoInfo.getSkipTime() && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipText();
                mAdVideoPanel.setSkipTimeInfo(mVideoInfo.getSkipTime(), position);
            }
            if (mVideoInfo.getSkipTime() > 0 && position > mVideoInfo.getSkipTime() && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipButton();
                mAdVideoPanel.hideSkipText();
            }
            // The close button has its own threshold and, once shown, is not hidden again here.
            if (mVideoInfo.getCloseTime() > 0 && position > mVideoInfo.getCloseTime() && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showCloseButton();
            }
        }

        @Override
        public void onError(Exception exception) {
            // The error flag is set before delegating, so a later stop does not also report a
            // close.
            mAd.adPlayError();
            mPlayErrorIsTracked = true;
            super.onError(exception);
        }

        @Override
        public void onPlaybackComplete() {
            mAd.adCompleted();
            // Recorded before delegating, so a following stop sends no close event.
            mCompleteIsTracked = true;
            super.onPlaybackComplete();
        }

        @Override
        public void onResume() {
            super.onResume();
            mAd.adResumed();
        }

        @Override
        public void onStarted() {
            super.onStarted();
            mAd.adStarted();
            // The volume button is offered only when the ad allows controls.
            if (mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showVolumeButton();
            }
            // Only from here on can pause and stop send their pause and close reports.
            mStartIsTracked = true;
        }
    }

    private class VideoPanelActionsListenerForAd extends VideoPanelPresenter.VideoPanelActionsListener {
        @Override
        public void onPauseClick() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mAd.adPaused();
            }

            super.onPauseClick();
        }

        @Override
        public void onPlayClick() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                mAd.adResumed();
            }

            super.onPlayClick();
        }
    }

    /**
     * Extra callbacks the presenter's listener must implement. The base Callbacks type is cast to
     * this when skip, close or click-through happen.
     */
    public interface AdCallbacksListener extends VideoPanelPresenter.Callbacks {
        void onSkipClicked();

        void onClickThrough(String url, AdCloseEnum action);
    }

    /**
     * Played share as a fraction; for example, position 15 of duration 60 gives 0.25, which meets
     * FIRST_QUARTILE.
     */
    private float getProgressPlaying(int duration, int playedPosition) {
        return (float) playedPosition / duration;
    }

    /**
     * Shows the link button only when the ad is clickable, has a non-empty click-through URL, and
     * both duration and position are beyond its start time; otherwise it hides the button.
     */
    private void configureLinkButton(int duration, int playedPosition) {
        if (mVideoInfo.isClickable()
            && mVideoInfo.getClickThroughUrl() != null
            && !mVideoInfo.getClickThroughUrl().isEmpty()
            && (duration > mVideoInfo.getStartTime())
            && playedPosition > mVideoInfo.getStartTime()
        ) {
            // An empty link text falls back to the app's default click-through label.
            String linkText = mVideoInfo.getLinkText().isEmpty()
                ? context.getString(R.string.video_click_through_button)
                : mVideoInfo.getLinkText();
            mAdVideoPanel.showAdvertLinkButton(linkText, mVideoInfo.isClickable());
        } else {
            mAdVideoPanel.hideAdvertLinkButton();
        }
    }

    private void configureLinkFrame(boolean isVisible) {
        if (isVisible) {
            mAdVideoPanel.showAdvertLinkFrame();
        } else {
            mAdVideoPanel.hideAdvertLinkFrame();
        }
    }

    /**
     * Picks the source with the highest bitrate not above the saved quality's bitrate. For
     * example, saved 1500 with sources at 800, 1200 and 2000 gives 1200.
     */
    private String selectAdvertUrlBasedOnQuality(List<AdSource> sources) {
        Quality savedQuality = QualitySettingHelper.getSavedQuality();
        long maxBitrate = 0L;
        int index = 0;
        for (AdSource ad : sources) {
            // Strict greater-than keeps the first of several equal bitrates, and the loop never
            // picks a source with bitrate 0.
            if (ad.getBitrate() <= savedQuality.getBitrate() && ad.getBitrate() > maxBitrate) {
                maxBitrate = ad.getBitrate();
                index = sources.indexOf(ad);
            }
        }
        // If no source fits, index stays 0 and the first source is used. An empty list yields an
        // empty string, which start treats as an error.
        return sources.size() > 0 ? sources.get(index).getUrl() : "";
    }
}
