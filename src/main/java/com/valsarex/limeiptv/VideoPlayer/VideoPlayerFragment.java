package com.valsarex.limeiptv.VideoPlayer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.valsarex.limeiptv.Data.Channels;
import com.valsarex.limeiptv.Data.SettingsData;
import com.valsarex.limeiptv.VideoViewFolder.IVideoViewActData;
import com.valsarex.limeiptv.VideoViewFolder.TelecastSwitch.DateClass;

/**
 * Base of the player fragments that VideoViewActivity hosts. The host activity must implement
 * IVideoViewActData; it is taken in onAttach.
 */
public abstract class VideoPlayerFragment extends Fragment {
    protected IVideoViewActData iVideoViewActData;
    protected IVideoControllerView mediaController;
    protected IVideoControllerView.ICustomMediaPlayerControl mediaPlayerControl;
    protected ViewGroup root;
    // Player milliseconds; -1 plays from the stream's default position (the live edge).
    protected long playerPosition = -1;
    protected boolean playerState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        iVideoViewActData = (IVideoViewActData) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller's one-second timer would keep running after the fragment is gone.
        if (mediaController != null) mediaController.destroyTimer();
    }

    protected void controllerShow() {
        mediaController.show();
    }

    /**
     * What the controller's fullscreen button does; the host's Back in fullscreen goes this way,
     * unlocking the controls as the button can only be pressed unlocked.
     */
    public void toggleFullscreen() {
        if (mediaController.isLocked()) mediaController.setLocked(false);
        mediaPlayerControl.onClickFullscreen();
        controllerShow();
    }

    public abstract long getPlayerPosition();

    public abstract void pauseVidio(boolean playWhenReady);

    public abstract void playVideo();

    public abstract void setPlayerPosition(long position);

    public abstract void stopVideo();

    /** The controller's commands that go to the host alike for every player; each player adds its own. */
    protected abstract class HostMediaPlayerControl implements IVideoControllerView.ICustomMediaPlayerControl {
        private SeekBar seekBar;
        private boolean restartDataPlaylist;

        @Override
        public int getDuration() {
            Integer tlsPlayedDuration = null;
            if (iVideoViewActData.channelHasEpg())
                tlsPlayedDuration = iVideoViewActData.getTlsPlayedDuration();
            if (tlsPlayedDuration != null) return tlsPlayedDuration;
            else return 0;
        }

        @Override
        public void updateMedia() {
            iVideoViewActData.updateMedia();
        }

        @Override
        public boolean isCastOff() {
            return iVideoViewActData.isCastOff();
        }

        @Override
        public boolean isOnline() {
            return iVideoViewActData.isTlsOnline();
        }

        @Override
        public void onClickFullscreen() {
            iVideoViewActData.onToggleFullscreen();
            if (mediaController != null) {
                mediaController.setIconAtFlSState(iVideoViewActData.isFullscreenState());
                mediaController.setLiveState(iVideoViewActData.isTlsOnline(), iVideoViewActData.isFullscreenState());
            }
        }

        @Override
        public void switchToChannel(long channelId) {
            iVideoViewActData.switchToChannel(channelId);
        }

        @Override
        public void channelUp() {
            iVideoViewActData.channelUp();
        }

        @Override
        public void channelDown() {
            iVideoViewActData.channelDown();
        }

        @Override
        public long getChannelId() {
            return iVideoViewActData.getChannelId();
        }

        @Override
        public boolean hasSoundURL() {
            return !Channels.getInstance().getChannels().get(iVideoViewActData.getChannelId()).getSoundPath().equals("");
        }

        @Override
        public void onVisibleMediaController(boolean yes) {
        }

        @Override
        public void onSeekBar(SeekBar seekBar) {
            // The playlist restart is latched, so it runs at most once per control instance.
            if ((DateClass.getMoscowTime().getTimeInMillis() > SettingsData.getInstance().getValit_time()) && !restartDataPlaylist) {
                restartDataPlaylist = true;
                iVideoViewActData.RestartDataPlaylist();
            }
            this.seekBar = seekBar;
        }

        @Override
        public SeekBar getSeekbar() {
            return seekBar;
        }

        @Override
        public long getNextChannelId() {
            return iVideoViewActData.getNextChannelId();
        }

        @Override
        public long getPreviousChannelId() {
            return iVideoViewActData.getPreviousChannelId();
        }
    }
}
