package com.valsarex.limeiptv.VideoPlayer;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valsarex.limeiptv.VideoViewFolder.IVideoViewActData;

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

    /** What the controller's fullscreen button does; the host's Back in fullscreen goes this way. */
    public void toggleFullscreen() {
        mediaPlayerControl.onClickFullscreen();
        controllerShow();
    }

    public abstract long getPlayerPosition();

    public abstract void pauseVidio(boolean playWhenReady);

    public abstract void playVideo();

    public abstract void setPlayerPosition(long position);

    public abstract void stopVideo();
}
