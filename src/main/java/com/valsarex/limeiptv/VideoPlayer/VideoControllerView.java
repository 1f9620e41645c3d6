/*
 * Builds and drives an overlay of playback controls for a video player view: play/pause, a seek
 * bar with left and right tap zones, fullscreen, lock, audio-only, picture-in-picture, cast,
 * quality and crop buttons, and a horizontal channel strip. A host calls setAnchorView first,
 * which inflates the layout, wires the listeners and starts a one-second timer; the listeners and
 * show() mostly call through the interface set by setICustomMediaPlayerControl. show() attaches
 * the overlay to the anchor and schedules a FADE_OUT message whose handler calls hide(), which
 * detaches it unless noHide, audio-only mode or disableTimer keep it up. The timer pushes position
 * updates through HandlerCurrentTime, and destroyTimer stops it and drops the cast listener.
 * Seeking and pausing are also reported through MediascopeRequest with a small key/value parameter
 * list.
 */
package com.valsarex.limeiptv.VideoPlayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.valsarex.limeiptv.Analytics.MediascopeRequest;
import com.valsarex.limeiptv.Data.Channels;
import com.valsarex.limeiptv.Data.FavTempData;
import com.valsarex.limeiptv.Data.LogoMng;
import com.valsarex.limeiptv.Data.SettingsData;
import com.valsarex.limeiptv.Preferences.ScaleChannelsPreferences;
import com.valsarex.limeiptv.R;
import com.valsarex.limeiptv.VideoPlayer.Cast.CastChannel;
import com.valsarex.limeiptv.VideoViewFolder.IVideoViewActData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as a FrameLayout wrapper: the inflated layout is its only child, and the wrapper itself is
 * what show() adds to and hide() removes from the anchor.
 */
public class VideoControllerView extends FrameLayout implements IVideoControllerView {

    private static final String LOG_TAG = "lhd_videocontroller";

    /**
     * True while this view is attached to mAnchor; it guards show() against adding it twice and is
     * cleared only in the detaching branch of hide().
     */
    protected boolean mShowing;
    protected boolean full_flag;
    private boolean live;
    /**
     * Flag reported by isShow() and isShown(); set by show() without arguments and cleared by any
     * hide() call that passes its first guard, even when the view stays attached.
     */
    private boolean isShown;
    /**
     * While true, the one-second timer skips its updates and hide() leaves the view attached. It
     * is set during seek-bar drags, channel-strip scrolling and whenever playback is paused.
     */
    protected boolean disableTimer = false;

    protected View mRoot;
    protected SeekBar seekBar;
    protected TextView seekStop;
    protected ViewGroup mAnchor;
    protected MediaRouteButton castButton;
    protected TextView castTextView;
    protected TextView castThisChannelButton;
    protected ImageButton mFullscreenButton;
    protected ImageButton mPauseButton;
    private FrameLayout btn_crops;
    private FrameLayout btn_quality;
    protected ImageButton pipButton;
    protected ImageButton channelUpButton;
    protected ImageButton channelDownButton;
    protected ImageButton channelUpArrow;
    protected ImageButton channelDownArrow;
    protected ImageButton lockButton;
    protected ImageButton onlySoundButton;
    /**
     * Receives messages with code 3 (time text) and code 4 (seek position) carrying the current
     * position; created in initControllerView with the seek bar and start-time label.
     */
    protected HandlerCurrentTime handlerCurrentTime;

    private LinearLayoutManager layoutManager;
    private RecyclerView channelsRecyclerView;
    private boolean isLocked;
    private CastContext castContext;
    /**
     * A single method reference instance, so the object passed to addCastStateListener is the same
     * one later passed to removeCastStateListener.
     */
    private final CastStateListener castStateListener = this::updateCastButton;
    private boolean telecastIsOnline = false;

    PlayerSelectionContainer playerSelectionContainer;
    protected PlayerView playerView;
    /**
     * When true, hide() returns at once, so the overlay stays up during audio-only playback.
     */
    private boolean isOnlySound = false;
    /**
     * Checked on every path that makes the cast button visible, so a disallowed button stays
     * hidden.
     */
    private boolean isCastButtonAllowed = true;

    private LinearLayout group_quality;
    private Button quality_image;
    protected BitrateSetting.IBitrateSetting iBitrateSetting;
    protected Context mContext;
    protected int defaultControllerTimeout;
    private Timer myTimer;
    private LinearLayout mediaLeft, mediaRight;
    /**
     * Index into the crop cycle of changeScreen; it starts one below the saved scale so the first
     * changeScreen call lands back on the saved mode.
     */
    int basicScreenPosition;
    private ScaleChannelsPreferences scaleChannelsPreferences;
    IVideoViewActData iVideoViewActData;
    private MediascopeRequest mediascopeRequest;
    /**
     * Reused for every analytics request; each handler clears it first so a request carries only
     * its own key/value pair.
     */
    private ArrayList<String[]> params;

    /**
     * Message codes for handlerVisibility; only FADE_OUT has a case in HandlerVisibility.
     */
    protected static final int FADE_OUT = 1;
    protected static final int SHOW_PROGRESS = 2;

    protected IVideoControllerView.ICustomMediaPlayerControl iCustomMediaPlayerControl;
    private LinearLayout archiveControlsContainer;
    private ArrayList<Button> btnQuality;
    private boolean mShowBitrate = false;
    private boolean mShowCrop = true;
    /**
     * When true hide() does nothing; set while the quality list, crop cycling or cast controls are
     * open, and cleared by show with a non-zero timeout, a quality choice or cancelCastControls.
     */
    protected boolean noHide = false;
    private boolean isShowChannelsPanel;

    /**
     * Bound to the constructing thread's looper; the delayed FADE_OUT messages go through it.
     */
    protected Handler handlerVisibility = new HandlerVisibility(this);

    public VideoControllerView(long vcid, Context context, int defaultControllerTimeout, boolean showCrop, BitrateSetting.IBitrateSetting iBitrateSetting, PlayerView playerView) {
        super(context);
        mContext = context;

        this.defaultControllerTimeout = defaultControllerTimeout;
        this.mShowCrop = showCrop;
        this.iBitrateSetting = iBitrateSetting;
        this.playerView = playerView;

        // The context has to implement IVideoViewActData; any other context makes this cast throw
        // ClassCastException.
        iVideoViewActData = (IVideoViewActData) mContext;
        scaleChannelsPreferences = new ScaleChannelsPreferences(getContext());
        // The saved scale is keyed by the channel id as a string. Example: a saved 3 gives 2 here,
        // and the first changeScreen call in initControllerView raises it back to 3, the 2:1 mode.
        basicScreenPosition = scaleChannelsPreferences.getScale(String.valueOf(iVideoViewActData.getChannelId())) - 1;
        mediascopeRequest = new MediascopeRequest(context);
        params = new ArrayList<>();

        // The channel panel preference defaults to shown when it has never been set.
        isShowChannelsPanel = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(context.getString(R.string.pref_key_channels_panel), true);

        // The vcid passed to the constructor goes only to the analytics request object.
        mediascopeRequest.setVcid(vcid);
    }

    private void PlayerTextOnline(boolean isFullscreen) {

        // The LIVE label needs both the flag passed in and a live stream; callers pass a flag read
        // from PlayerSelectionContainer for the current orientation.
        if (isFullscreen && live) {
            textLive.setVisibility(VISIBLE);
        } else {
            textLive.setVisibility(GONE);
        }
    }

    private void changeScreen() {
        // Increments first and stores the new value before the switch, so the saved number is the
        // one about to be applied. Cases 1 to 10 pick a mode; any other value, such as 0 or 11,
        // falls to default, which resets the field to 0 and fills the screen. Example: from 10 a
        // click gives 11, saves 11, then applies fill with the field at 0; the next click gives 1,
        // the 4:3 mode.
        ++basicScreenPosition;
        scaleChannelsPreferences.saveScale(String.valueOf(iVideoViewActData.getChannelId()), basicScreenPosition);

        switch (basicScreenPosition) {
            default:
                basicScreenPosition = 0;
                setVideoOnFull();
                break;

            case 1:
                setVideoAspect(4, 3); // экран 4:3 формат
                break;

            case 2:
                setVideoAspect(16, 9); // экран 16:9 формат
                break;

            case 3:
                setVideoAspect(2, 1); // экран 2:1 формат
                break;

            case 4:
                setVideoFullPercent(4, 3, 15); // экран 4:3 формат +15%
                break;

            case 5:
                setVideoFullPercent(4, 3, 30); // экран 4:3 формат +30%
                break;

            case 6:
                setVideoFullPercent(16, 9, 15); // экран 16:9 формат +15%
                break;

            case 7:
                setVideoFullPercent(16, 9, 30); // экран 16:9 формат +30%
                break;

            case 8:
                setVideoFullPercent(2, 1, 15); // экран 2:1 формат +15%
                break;

            case 9:
                setVideoFullPercent(2, 1, 30); // экран 2:1 формат +30%
                break;

            case 10:
                setVideoOnBase();
                break;
        }
    }

    protected TextView textLive;
    protected RelativeLayout relative_seek;


    private static class HandlerVisibility extends Handler {
        /**
         * Weak so a pending delayed FADE_OUT does not keep a discarded controller alive; a cleared
         * reference or a missing player control makes the message a no-op.
         */
        private final WeakReference<VideoControllerView> mView;

        public HandlerVisibility(VideoControllerView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView view = mView.get();
            if (view == null || view.iCustomMediaPlayerControl == null) {
                return;
            }
            switch (msg.what) {

                case FADE_OUT:
                    view.hide();
                    break;
            }
        }
    }

    private OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            // Restarts the fade timeout after toggling so the controller stays up for a full
            // period.
            doPausePlay();
            show(defaultControllerTimeout);
        }
    };

    private OnClickListener mOnlySoundButtonListener = new OnClickListener() {
        public void onClick(View v) {
            enableOnlySoundMode();
        }
    };

    private OnClickListener mLockButtonListener = new OnClickListener() {
        public void onClick(View v) {
            // Toggles the lock; setLocked does all the showing and hiding of controls.
            setLocked(!isLocked);
        }
    };

    private OnClickListener channelUpListener = new OnClickListener() {
        public void onClick(View v) {
            // While locked the channel buttons ignore taps, even though setLocked also hides them.
            if (!isLocked) {
                iCustomMediaPlayerControl.channelUp();
            }
        }
    };

    private OnClickListener channelDownListener = new OnClickListener() {
        public void onClick(View v) {
            if (!isLocked) {
                iCustomMediaPlayerControl.channelDown();
            }
        }
    };

    private OnClickListener mFullscreenListener = new OnClickListener() {
        public void onClick(View v) {

            // Without a player control the tap is dropped and the fade timer is not restarted.
            if (iCustomMediaPlayerControl == null) {
                return;
            }
            iCustomMediaPlayerControl.onClickFullscreen();
            show(defaultControllerTimeout);
        }
    };

    private OnClickListener mBitrateQualityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With mShowBitrate true the click opens the quality list and sets noHide so the fade
            // cannot close it mid-choice. With it false the click only hides the list and sets the
            // flag, so the list opens from the next click.
            if (mShowBitrate) {
                noHide = true;
                group_quality.setVisibility(VISIBLE);
            } else {
                group_quality.setVisibility(View.GONE);
                mShowBitrate = true;
            }
        }
    };

    private OnClickListener cropClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private OnClickListener mCropsListener = new OnClickListener() {
        public void onClick(View v) {
            // noHide keeps the overlay up while the user steps through crop modes, and the quality
            // list is closed so only one panel shows.
            noHide = true;
            if (group_quality.getVisibility() == VISIBLE)
                group_quality.setVisibility(View.GONE);

            changeScreen();
        }
    };


    private void setVideoOnFull() {
        // Fill mode with match-parent bounds stretches the picture over the whole container,
        // ignoring the source aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        playerView.setLayoutParams(lParam);
    }

    private void setVideoOnBase() {
        // Fit mode with wrap-content bounds lets the player keep the source aspect ratio, centred.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        playerView.setLayoutParams(lParam);
    }

    private void setVideoFullPercent(int aspectX, int aspectY, int percent) {

        // Enlarges the display size by percent on both axes, then trims one side to the aspect
        // ratio. Integer division drops the remainder before the multiply: for a 1920x1080
        // landscape screen with 16:9 at 15, the deltas are 19*15=285 and 10*15=150, giving
        // 2205x1230, then width becomes 1230*16/9=2186, so the view is 2186x1230 and extends past
        // the screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int videoHeight = metrics.heightPixels;
        int videoWidth = metrics.widthPixels;

        int deltaHeight = (videoHeight / 100) * percent; // percent of height
        int deltaWidth = (videoWidth / 100) * percent;   // percent of width

        videoHeight += deltaHeight;
        videoWidth += deltaWidth;

        // In portrait the width is kept and the height derived; in landscape or on a square screen
        // the height is kept and the width derived.
        if (videoWidth < videoHeight) {
            // recalculate height
            videoHeight = (videoWidth * aspectY) / aspectX;
        } else {

            // recalculate width
            videoWidth = (videoHeight * aspectX) / aspectY;
        }
        setVideoResize(videoWidth, videoHeight);
    }

    private void setVideoAspect(int aspectX, int aspectY) {

        // Example: on a 1920x1080 landscape screen with 4:3, height stays 1080 and width becomes
        // 1080*4/3=1440, a centred 1440x1080 box. On a 1080x1920 portrait screen with 16:9, width
        // stays 1080 and height becomes 607.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int videoHeight = metrics.heightPixels;
        int videoWidth = metrics.widthPixels;

        if (videoWidth < videoHeight) {
            // recalculate height
            videoHeight = (videoWidth * aspectY) / aspectX;
        } else {

            // recalculate width
            videoWidth = (videoHeight * aspectX) / aspectY;
        }
        setVideoResize(videoWidth, videoHeight);
    }


    private void setVideoResize(float width, float height) {
        // Fill stretches the picture into the exact box computed by the caller; the float sizes
        // are truncated to whole pixels.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.CENTER);
        playerView.setLayoutParams(lParam);
    }

    @Override
    public void allowChromeCastButton(boolean allowCastButton) {
        // Disallowing hides an existing button at once, and the stored flag keeps later paths from
        // showing it again; allowing does not make it visible here.
        if (castButton != null && !allowCastButton) {
            castButton.setVisibility(GONE);
        }
        isCastButtonAllowed = allowCastButton;
    }

    @Override
    public void allowOnlySoundButton(boolean allowOnlySound) {
        // Only hides; showOnlySoundButton is what makes the button visible again.
        if (onlySoundButton != null && !allowOnlySound) {
            onlySoundButton.setVisibility(GONE);
        }
    }

    @Override
    public void allowPIPButton(boolean allowPIP) {
        if (pipButton != null && !allowPIP) {
            pipButton.setVisibility(GONE);
        }
    }

    protected void initControllerView(View v) {

        // Crop setup runs first and calls changeScreen once to reapply the channel's saved crop
        // mode to playerView.
        if (mShowCrop) {
            btn_crops = v.findViewById(R.id.crop);
            if (btn_crops != null) {
                btn_crops.setVisibility(VISIBLE);
                btn_crops.requestFocus();
                btn_crops.setOnClickListener(mCropsListener);
                changeScreen();
            }
        }

        // The quality views are looked up only when a bitrate callback exists, so group_quality
        // and quality_image stay null otherwise; later code guards group_quality with a try/catch
        // for that case.
        if (iBitrateSetting != null) {
            btn_quality = v.findViewById(R.id.quality_player);
            quality_image = v.findViewById(R.id.quality_image);
            group_quality = v.findViewById(R.id.group_quality);
            if (btn_quality != null) {
                btn_quality.setVisibility(VISIBLE);
                btn_quality.requestFocus();
                btn_quality.setOnClickListener(mBitrateQualityListener);
            }
        }

        archiveControlsContainer = v.findViewById(R.id.cont_exoplayer);
        mediaLeft = v.findViewById(R.id.medialeft);
        mediaRight = v.findViewById(R.id.mediaright);
        lockButton = v.findViewById(R.id.lock_button);
        onlySoundButton = v.findViewById(R.id.only_sound_button);
        castButton = v.findViewById(R.id.cast_button);
        castTextView = v.findViewById(R.id.cast_text_view);
        castThisChannelButton = v.findViewById(R.id.cast_this_channel_button);
        channelDownButton = v.findViewById(R.id.channel_down_button);
        channelUpButton = v.findViewById(R.id.channel_up_button);
        channelDownArrow = v.findViewById(R.id.channel_down_button_arrow);
        channelUpArrow = v.findViewById(R.id.channel_up_button_arrow);
        relative_seek = v.findViewById(R.id.relative_mediacontroller_seek);
        textLive = v.findViewById(R.id.textViewLive);
        pipButton = v.findViewById(R.id.pip_button);

        // Configured before the try, so the route button is set up even when the cast context
        // cannot be obtained.
        CastButtonFactory.setUpMediaRouteButton(getContext(), castButton);
        castContext = null;
        try {
            // The exception is thrown on purpose to reach the catch branch, which hides the cast
            // button for a foreign player while cast is enabled.
            if (iVideoViewActData.isForeignPlayer() && !iVideoViewActData.isCastOff()) {
                throw new Exception();
            }
            castContext = CastContext.getSharedInstance(getContext());
        } catch (Exception e) {
            castButton.setVisibility(GONE);
            Log.e("VideoControllerView", "Exception castContext " + e.getLocalizedMessage());
        }
        // Adds the underline flag while keeping the existing paint flags.
        castThisChannelButton.setPaintFlags(castThisChannelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Without a cast context no state listener is registered and the cast-this-channel button
        // gets no click handler.
        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
            updateCastButton(castContext.getCastState());
            // Switches the receiver to the current media, then rebuilds the cast overlay from the
            // current session.
            castThisChannelButton.setOnClickListener(v1 -> {
                iCustomMediaPlayerControl.updateMedia();
                setUpCastControls();
            });
        }

        pipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iCustomMediaPlayerControl.enablePIP();
            }
        });

        // A tap on the left zone reports a seek-left event, then steps the seek bar back by 10
        // units on the scale set by setDurationOnPlayer. Example: progress 25 becomes 15 and the
        // player seeks there; progress 5 would give -5, so no seek happens, but show() still
        // refreshes the overlay.
        mediaLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (params.size() > 0) {
                    params.clear();
                }

                params.add(new String[]{"seek", "left"});
                // Passes true for non-live playback, the inverse of isOnline.
                mediascopeRequest.setEvtp(!iCustomMediaPlayerControl.isOnline());
                // The timestamp is in whole seconds since the epoch.
                mediascopeRequest.request(true, 0, System.currentTimeMillis() / 1000L, params);

                int newPosition = seekBar.getProgress() - 10;
                if (newPosition >= 0) {
                    seekBar.setProgress(newPosition);
                    iCustomMediaPlayerControl.changePosition(seekBar);
                    updateCurrentTimeText();
                }
                show();
            }
        });

        mediaRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (params.size() > 0) {
                    params.clear();
                }

                params.add(new String[]{"seek", "right"});
                mediascopeRequest.setEvtp(!iCustomMediaPlayerControl.isOnline());
                mediascopeRequest.request(true, 0, System.currentTimeMillis() / 1000L, params);

                int newPosition = seekBar.getProgress() + 10;
                // The upper bound is the player's duration, so progress 95 with duration 100 stays
                // put.
                if (newPosition <= iCustomMediaPlayerControl.getDuration()) {
                    seekBar.setProgress(newPosition);
                    iCustomMediaPlayerControl.changePosition(seekBar);
                    updateCurrentTimeText();
                }
                show();
            }
        });

        lockButton.setOnClickListener(mLockButtonListener);
        onlySoundButton.setOnClickListener(mOnlySoundButtonListener);

        mPauseButton = v.findViewById(R.id.mediacontrollerplay);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mFullscreenButton = v.findViewById(R.id.mediacontrollerfullscreen);
        if (mFullscreenButton != null) {
            mFullscreenButton.requestFocus();
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }

        channelUpButton.setOnClickListener(channelUpListener);
        channelUpArrow.setOnClickListener(channelUpListener);
        channelDownButton.setOnClickListener(channelDownListener);
        channelDownArrow.setOnClickListener(channelDownListener);

        seekBar = v.findViewById(R.id.seek_bar);
        if (seekBar != null) {
            // Returning live consumes every touch on a live stream, so the bar cannot be dragged
            // there; for archive playback the touch reaches the SeekBar.
            seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return live;
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Keeps the value from the last progress change, so onStopTrackingTouch seeks only
                // when that change was made by the user.
                private boolean fromUser;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    this.fromUser = fromUser;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Freezes the timer updates so they do not move the thumb under the user's
                    // finger.
                    disableTimer = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    disableTimer = false;

                    if (fromUser) {
                        iCustomMediaPlayerControl.changePosition(seekBar);
                        updateCurrentTimeText();
                        show();
                    }
                }
            });
        }

        seekStop = v.findViewById(R.id.seek_stop);
        channelsRecyclerView = v.findViewById(R.id.channels_list);
        // Item size changes do not resize the strip, so the list can skip remeasuring itself.
        channelsRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        channelsRecyclerView.setLayoutManager(layoutManager);

        channelsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Scrolling freezes the fade-out, and becoming idle restarts it through show().
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    disableTimer = false;
                    show();
                } else {
                    disableTimer = true;
                }
            }
        });

        // With the panel preference off, the strip and every channel-step control start hidden.
        if (!isShowChannelsPanel) {
            channelsRecyclerView.setVisibility(GONE);
            channelDownArrow.setVisibility(GONE);
            channelUpArrow.setVisibility(GONE);
            channelDownButton.setVisibility(GONE);
            channelUpButton.setVisibility(GONE);
        }

        TextView seekStart = v.findViewById(R.id.seek_start);
        // The start-time label is only held by the handler, not by a field.
        handlerCurrentTime = new HandlerCurrentTime(seekBar, seekStart);

        // Each call starts a new Timer thread that ticks every 1000 ms from now; its task posts to
        // uiHandler, bound to the calling thread's looper, so the view updates run on that thread.
        // destroyTimer cancels it.
        myTimer = new Timer();
        final Handler uiHandler = new Handler();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while dragging, scrolling or paused, so no position update
                        // overrides the user.
                        if (!disableTimer) {
                            updateCurrentTimeText();
                            updateCurrentTimeSeekBar();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public boolean isLocked() {
        return isLocked;
    }

    @Override
    public void setLocked(boolean locked) {
        // Locking hides the block returned by getView, the cast button and all channel navigation.
        isLocked = locked;

        if (isLocked) {
            lockButton.setImageResource(R.drawable.ic_lock_white_24dp);
            getView().setVisibility(GONE);
            channelDownButton.setVisibility(GONE);
            castButton.setVisibility(GONE);
            channelUpButton.setVisibility(GONE);
            channelDownArrow.setVisibility(GONE);
            channelUpArrow.setVisibility(GONE);
            channelsRecyclerView.setVisibility(GONE);
        } else {
            lockButton.setImageResource(R.drawable.ic_lock_open_white_24dp);
            // Uses the context from before the refresh below, so the button returns only if a cast
            // context existed and casting is allowed.
            if (castContext != null && isCastButtonAllowed) {castButton.setVisibility(VISIBLE);}

            castContext = null;

            // The context is fetched again; if that throws, castContext stays null and the error
            // is only logged.
            try {
                castContext = CastContext.getSharedInstance(getContext());
                updateCastButton(castContext.getCastState());
            } catch (Exception e) {
                Log.e("VideoControllerView", e.getLocalizedMessage());
            }

            // With casting off the normal controls return, and channel buttons only for live
            // streams; during a cast the cast overlay is rebuilt instead.
            if (iCustomMediaPlayerControl.isCastOff()) {
                getView().setVisibility(VISIBLE);

                if(iCustomMediaPlayerControl.isOnline()) {
                    setButtonsVisibility();
                }
            } else {
                setUpCastControls();
            }
        }
    }

    public void enableOnlySoundMode() {

        // Turning audio-only off restores the white icon, clears the status text and re-enables
        // picture-in-picture; the cast button returns only under the same two conditions used
        // elsewhere.
        if (isOnlySound) {

            onlySoundButton.setImageResource(R.drawable.heads_white_2);
            castTextView.setVisibility(GONE);
            pipButton.setEnabled(true);
            pipButton.setAlpha(1f);
            if (castContext != null && isCastButtonAllowed) {castButton.setVisibility(VISIBLE);}

            isOnlySound = false;
        } else {
            // Turning it on clears mShowBitrate, so the next setLiveState hides the quality
            // button; it also hides the cast button, dims and disables PiP and shows the
            // audio-only text in the cast label.
            mShowBitrate = false;
            castButton.setVisibility(GONE);
            pipButton.setEnabled(false);
            pipButton.setAlpha(0.3f);
            castTextView.setText(R.string.only_sound_on);
            castTextView.setVisibility(VISIBLE);
            onlySoundButton.setImageResource(R.drawable.heads_red_2);

            isOnlySound = true;
        }
        // The player is told the new mode after the UI flip, then show() restarts the fade; hide()
        // returns early while audio-only is on.
        iCustomMediaPlayerControl.enableOnlySound(isOnlySound);
        show();
    }

    private void doPausePlay() {

        // Without a player control neither the toggle nor the analytics event happens.
        if (iCustomMediaPlayerControl == null) {
            return;
        }

        String evt;

        // Only the pause branch acts on the player; the play branch reports 1 to
        // initSwitchAdByPause and leaves starting playback to the host. The event string sent is
        // pause or play accordingly.
        if (iCustomMediaPlayerControl.isPlaying()) {
            iCustomMediaPlayerControl.pause();
            iVideoViewActData.initSwitchAdByPause(0);
            evt = "pause";
        } else {
            iVideoViewActData.initSwitchAdByPause(1);
            evt = "play";
        }

        if (params.size() > 0) {
            params.clear();
        }

        params.add(new String[]{"seek", evt});
        mediascopeRequest.setEvtp(!iCustomMediaPlayerControl.isOnline());
        mediascopeRequest.request(true, 0, System.currentTimeMillis() / 1000L, params);

        // The icon is read back from isPlaying after the change, not from the branch taken.
        updatePausePlay();
    }

    protected void updatePausePlay() {
        if (mRoot == null || mPauseButton == null || iCustomMediaPlayerControl == null) return;
        // Pausing also sets disableTimer, which stops the per-second updates and makes hide() keep
        // the overlay attached, so a paused player keeps its controls on screen.
        if (iCustomMediaPlayerControl.isPlaying()) {

            mPauseButton.setImageResource(R.drawable.ic_mediapause_mobile);
            disableTimer = false;
        } else {

            mPauseButton.setImageResource(R.drawable.ic_mediaplay_mobile);
            disableTimer = true;
        }
    }

    private void drawChannelLogos() {

        // The next channel's logo goes on the up button and the previous one on the down button;
        // both ids must be keys of the channel map, since getUrl_image is called on the lookup
        // result.
        long nextID = iCustomMediaPlayerControl.getNextChannelId();
        long previousId = iCustomMediaPlayerControl.getPreviousChannelId();

        String nextIcon = Channels.getInstance().getChannels().get(nextID).getUrl_image();
        String previousIcon = Channels.getInstance().getChannels().get(previousId).getUrl_image();

        LogoMng logoMng = new LogoMng(getContext());
        logoMng.load(channelUpButton, nextIcon);
        logoMng.load(channelDownButton, previousIcon);
    }

    @Override
    public void destroyTimer() {
        // Cancelling stops the repeating task; the controller cannot restart it without another
        // initControllerView.
        if (myTimer != null) {
            myTimer.cancel();
        }
        // The shared cast context would keep this controller alive and updating.
        if (castContext != null) castContext.removeCastStateListener(castStateListener);
    }

    @Override
    public void hide() {
        // The first guard returns without touching isShown, so noHide and audio-only keep both the
        // view and the flag. With disableTimer set the view stays attached but isShown is still
        // cleared.
        if (noHide || isOnlySound) return;

        if (!disableTimer) {
            if (mAnchor == null) return;
            if (iCustomMediaPlayerControl != null) {
                // The host is told before the view leaves the anchor; show() passes a flag from
                // PlayerSelectionContainer instead of true.
                iCustomMediaPlayerControl.onVisibleMediaController(true);
            }
            try {
                mAnchor.removeView(this);
                handlerVisibility.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                // A failed removal is sent to Crashlytics and logged, and mShowing is still
                // cleared so the next show() adds the view again.
                Crashlytics.logException(ex);
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
        isShown = false;
    }

    public void updateCurrentTimeSeekBar() {
        // Dropping any queued message with the same code before sending keeps only the newest
        // position pending.
        if (iCustomMediaPlayerControl == null) return;

        // 4: seek bar position message
        Message msg = handlerCurrentTime.obtainMessage(4, iCustomMediaPlayerControl.getCurrentPosition());
        handlerCurrentTime.removeMessages(4);

        handlerCurrentTime.sendMessage(msg);
    }

    public void updateCurrentTimeText() {
        if (iCustomMediaPlayerControl == null) return;

        // 3: current time text message
        Message msg = handlerCurrentTime.obtainMessage(3, iCustomMediaPlayerControl.getCurrentPosition());
        handlerCurrentTime.removeMessages(3);

        handlerCurrentTime.sendMessage(msg);

        // After queuing the text update, the seek bar itself is handed to the host.
        iCustomMediaPlayerControl.onSeekBar(seekBar);
    }

    @Override
    public View getView() {
        return mRoot.findViewById(R.id.video_controls);
    }

    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; setAnchorView supplies the layout params when adding it.
        mRoot = inflate.inflate(R.layout.media_controller_exoplayer, null);
        // The container has to be set here, before setLiveState or show() read its flags.
        playerSelectionContainer = PlayerSelectionContainer.getInstance();
        initControllerView(mRoot);

        return mRoot;
    }

    @Override
    protected void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
        super.onFinishInflate();
    }

    @Override
    public void setAnchorView(ViewGroup view) {
        // Clears any earlier child, then inflates and wires a fresh layout, so each call rebuilds
        // every view and starts another timer through initControllerView.
        mAnchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    public void setTelecastIsOnline(boolean online) {
        telecastIsOnline = online;
    }

    @Override
    public void setLiveState(boolean live, boolean full_flag) {

        // Stored for the seek bar touch listener and the LIVE label, which both read it later.
        this.live = live;

        if (live) {
            // Foreign players get no seek row on live streams.
            if (!iVideoViewActData.isForeignPlayer()) {
                relative_seek.setVisibility(VISIBLE);
            } else {
                relative_seek.setVisibility(GONE);

            }
            archiveControlsContainer.setVisibility(GONE);

            if (full_flag) {
                // The LIVE label flag comes from PlayerSelectionContainer: the landscape-width
                // flag in fullscreen landscape, the container flag in windowed landscape, and the
                // portrait-height flag in portrait either way.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    PlayerTextOnline(playerSelectionContainer.getWidthLand());
                } else {
                    PlayerTextOnline(playerSelectionContainer.getHeigthPort());
                }
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    PlayerTextOnline(playerSelectionContainer.getContainer());
                else
                    PlayerTextOnline(playerSelectionContainer.getHeigthPort());

                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);
            }

        } else {
            relative_seek.setVisibility(VISIBLE);
            archiveControlsContainer.setVisibility(VISIBLE);

            // group_quality is null when no bitrate callback was given, so the
            // NullPointerException is caught and printed.
            try {
                group_quality.setVisibility(GONE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (full_flag) {
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
            } else {
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);
            }
            textLive.setVisibility(GONE);
        }

        // The quality button is hidden in both live and archive states unless mShowBitrate was
        // set.
        if (!mShowBitrate && btn_quality != null)
            btn_quality.setVisibility(GONE);
    }

    @Override
    public void setIconAtFlSState(boolean full_flag) {
        // Stored before setButtonsVisibility, which reads it to choose between the fullscreen and
        // windowed layouts.
        this.full_flag = full_flag;
        setButtonsVisibility();
        if (full_flag) {
            mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);

        } else {
            mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);

        }
    }

    private void setButtonsVisibility() {

        // Fullscreen uses the lock button, the arrows and the channel strip; windowed mode uses
        // the logo buttons instead. The panel preference only gates what is made visible; the
        // other set is hidden regardless.
        if (full_flag) {
            lockButton.setVisibility(VISIBLE);
            channelUpButton.setVisibility(GONE);
            channelDownButton.setVisibility(GONE);

            if (isShowChannelsPanel) {
                channelsRecyclerView.setVisibility(VISIBLE);
                channelUpArrow.setVisibility(VISIBLE);
                channelDownArrow.setVisibility(VISIBLE);
            }
        } else {
            lockButton.setVisibility(GONE);
            channelUpArrow.setVisibility(GONE);
            channelDownArrow.setVisibility(GONE);
            channelsRecyclerView.setVisibility(GONE);

            if (isShowChannelsPanel) {
                channelUpButton.setVisibility(VISIBLE);
                channelDownButton.setVisibility(VISIBLE);
            }
        }
    }

    public void setDurationOnPlayer() {
        // The seek bar max is the player's duration, so the ±10 steps of the side zones use the
        // same unit.
        if (iCustomMediaPlayerControl != null) seekBar.setMax(iCustomMediaPlayerControl.getDuration());
    }

    @Override
    public void setDurationTextNone() {
        // Placeholder shown when no duration is known.
        seekStop.setText("--:--");
    }

    @Override
    public void setDurationTextValue(int totalSeconds) {

        // Example: 3725 seconds gives 62 minutes, so 1 hour, 2 minutes and 5 seconds, shown as
        // 01:02:05. Hours are not capped, so 360000 seconds shows as 100:00:00; a null Locale
        // applies no localization.
        int totalMinutes = totalSeconds / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        int seconds = totalSeconds % 60;
        seekStop.setText(String.format((Locale) null, "%02d:%02d:%02d", hours, minutes, seconds));
    }

    @Override
    public boolean isShow() {
        return isShown;
    }

    private void updateCastButton(int state) {
        // No devices available is shown dimmed. Every other state restores full opacity.
        if (state == CastState.NO_DEVICES_AVAILABLE) {
            castButton.setAlpha(0.7f);
        } else {
            if (castButton.getAlpha() != 1f) {
                castButton.setAlpha(1f);
            }
        }
    }

    @Override
    public void setmShowBitrate(boolean show) {
        mShowBitrate = show;
    }

    @Override
    public void BitrateSetting(final ArrayList<Integer> setBitrate, final int bitrate, final boolean m3u, final boolean deleteAuto) {
        // A null list leaves the quality UI as it is.
        if (setBitrate == null)
            return;

        // Posted to the button's message queue so the rebuild runs on the UI thread; btn_quality
        // must be non-null, which needs a bitrate callback and the quality view in the layout.
        btn_quality.post(new Runnable() {
            @Override
            public void run() {

                // Old buttons are removed before new ones are made, so repeated calls replace the
                // list rather than add to it.
                group_quality.removeAllViews();
                btn_quality.setVisibility(VISIBLE);

                btnQuality = new ArrayList<>(6);

                Map<Integer, String> quality = new LinkedHashMap<>();
                // For m3u sources the labels are read from the settings map by position i and
                // re-keyed by the actual bitrate value. With deleteAuto the first bitrate is
                // removed from the caller's list itself.
                if (m3u) {

                    for (int i = 0; i < setBitrate.size(); i++) {
                        quality.put(setBitrate.get(i), SettingsData.getInstance().getQuality().get(i));
                    }
                    if (deleteAuto) {
                        setBitrate.remove(0);
                        quality.remove(0);
                    }
                }

                // Other sources use the settings map as it is, keyed by the values in setBitrate.
                if (!m3u) {
                    quality = SettingsData.getInstance().getQuality();
                }
                if (quality == null) {
                    return;
                }

                for (int i = 0; i < setBitrate.size(); i++) {
                    btnQuality.add(new Button(mContext));
                }

                // Buttons are added from the last bitrate to the first, so the list appears in
                // reverse order of setBitrate.
                for (int i = setBitrate.size() - 1; i >= 0; i--) {
                    btnQuality.get(i).setBackgroundResource(R.drawable.quality_setting_btn);

                    btnQuality.get(i).setText(quality.get(setBitrate.get(i)));
                    btnQuality.get(i).setTextSize(13.5F);
                    btnQuality.get(i).setTextColor(Color.WHITE);
                    btnQuality.get(i).setPadding(0, 0, 0, 0);
                    final Map<Integer, String> finalQuality = quality;
                    final int finalI = i;

                    btnQuality.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            group_quality.setVisibility(View.GONE);
                            noHide = false;
                            quality_image.setText(finalQuality.get(setBitrate.get(finalI)));
                            // With deleteAuto the index is shifted by one to skip the removed
                            // first entry. Example: bitrates [a, b, c] become [b, c]; tapping b
                            // gives index 0, sent as mode 1, b's index in the original list.
                            int setQual = finalI;
                            if (deleteAuto)
                                setQual = setQual + 1;

                            iBitrateSetting.setBitrateMode(setQual);
                        }
                    });

                    // Converts 70x35 dp to pixels with rounding; at density 2.0 a button is 140x70
                    // px.
                    final float scale = getResources().getDisplayMetrics().density;
                    int width = (int) (70 * scale + 0.5f);
                    int height = (int) (35 * scale + 0.5f);

                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height);
                    buttonParams.setMargins(1, 1, 1, 1);

                    group_quality.addView(btnQuality.get(i), buttonParams);
                }

                try {
                    // For m3u, bitrate is a bitrate value turned into a position with indexOf;
                    // otherwise it is already a position in setBitrate. An exception stops the
                    // update at that step and is ignored: an m3u bitrate absent from the list sets
                    // the label but gives index -1, so no button is highlighted.
                    int selectedPos = bitrate;
                    if (m3u)
                        selectedPos = setBitrate.indexOf(bitrate);
                    String label = quality.get(m3u ? bitrate : setBitrate.get(bitrate));
                    quality_image.setText(label);
                    btnQuality.get(selectedPos).setBackgroundResource(R.drawable.quality_setting_active);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void cancelCastControls() {
        // Undoes setUpCastControls: main controls visible, cast texts hidden, hiding allowed
        // again.
        getView().setVisibility(VISIBLE);
        castTextView.setVisibility(View.GONE);
        castThisChannelButton.setVisibility(View.GONE);
        noHide = false;
    }

    @Override
    public void setUpCastControls() {

        // noHide and hidden main controls leave only the channel strip and cast info on screen.
        noHide = true;
        getView().setVisibility(View.GONE);
        channelsRecyclerView.setVisibility(View.VISIBLE);

        SessionManager sessionManager = CastContext.getSharedInstance(getContext())
                .getSessionManager();
        CastSession castSession = sessionManager.getCurrentCastSession();
        // With no current session only the hidden controls and the visible strip take effect
        // before show().
        if (castSession != null) {
            String deviceName = castSession.getCastDevice().getFriendlyName();
            String castOn = getContext().getString(R.string.cast_on);
            castTextView.setText(String.format("%s %s", castOn, deviceName));

            long channelID = iCustomMediaPlayerControl.getChannelId();
            String currChanName = Channels.getInstance().getChannels().get(channelID).getName_ru();

            castTextView.setVisibility(VISIBLE);
            archiveControlsContainer.setVisibility(View.GONE);
            String chromeCastChannelName = CastChannel.getInstance().getCastChannelName();
            // The cast-this-channel link shows only when the player's channel name differs from
            // the channel being cast.
            if (!currChanName.equals(chromeCastChannelName)) {
                castThisChannelButton.setVisibility(VISIBLE);
            } else {
                castThisChannelButton.setVisibility(View.GONE);
            }
        }
        show();
    }

    @Override
    public void setICustomMediaPlayerControl(IVideoControllerView.ICustomMediaPlayerControl iCustomMediaPlayerControl) {
        this.iCustomMediaPlayerControl = iCustomMediaPlayerControl;

        List<Long> chList;

        // The favourites playlist is used only when favourites are selected and non-empty;
        // otherwise the full sorted channel list.
        if (Channels.getInstance().isFavSelected() && FavTempData.getInstance().getSortedFavs().size() > 0) {
            chList = FavTempData.getInstance().getPlaylistFavs();
        } else {
            chList = Channels.getInstance().getSortedIds();
        }

        PlayerChannelsAdapter playerChannelsAdapter = new PlayerChannelsAdapter(getContext(), chList, iCustomMediaPlayerControl);
        channelsRecyclerView.setAdapter(playerChannelsAdapter);

        // Centres the current channel: the offset puts the item's left edge half an item left of
        // screen centre, with itemWidth read from player_channels_list_height. Example: a 1080 px
        // screen and a 200 px item give 540-100=440 px.
        int position = chList.indexOf(iCustomMediaPlayerControl.getChannelId());
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (int) getResources().getDimension(R.dimen.player_channels_list_height);
        layoutManager.scrollToPositionWithOffset(position, displayWidth / 2 - itemWidth / 2);

        // Both calls need the control just stored and the views looked up by setAnchorView.
        updatePausePlay();
        drawChannelLogos();
    }

    @Override
    public void show() {
        // Only this overload sets isShown; calling show(int) directly leaves the flag unchanged.
        show(defaultControllerTimeout);
        isShown = true;
    }

    @Override
    public void show(int timeout) {
        // mShowing stops a second addView of the same view, which the framework rejects because
        // the view already has a parent.
        if (!mShowing && mAnchor != null) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }

            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            mAnchor.addView(this, tlp);

            mShowing = true;
        }

        updatePausePlay();

        if (iCustomMediaPlayerControl != null) {

            // The same orientation and fullscreen choice of PlayerSelectionContainer flag as used
            // for the LIVE label.
            if (full_flag) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    iCustomMediaPlayerControl.onVisibleMediaController(playerSelectionContainer.getWidthLand());
                } else {
                    iCustomMediaPlayerControl.onVisibleMediaController(playerSelectionContainer.getHeigthPort());
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    iCustomMediaPlayerControl.onVisibleMediaController(playerSelectionContainer.getContainer());
                } else {
                    iCustomMediaPlayerControl.onVisibleMediaController(playerSelectionContainer.getHeigthPort());
                }
            }

            // Channel navigation appears only for live streams while unlocked; archive playback or
            // a lock hides all of it.
            if (iCustomMediaPlayerControl.isOnline() && !isLocked) {
                setButtonsVisibility();
            } else {
                channelDownButton.setVisibility(GONE);
                channelUpButton.setVisibility(GONE);
                channelDownArrow.setVisibility(GONE);
                channelUpArrow.setVisibility(GONE);
                channelsRecyclerView.setVisibility(GONE);
            }
        }


        Message msg = handlerVisibility.obtainMessage(FADE_OUT);

        // A timeout of 0 keeps the overlay up until something calls hide(); any other value clears
        // noHide, closes the quality list and replaces a pending FADE_OUT with one due after
        // timeout milliseconds.
        if (timeout != 0) {
            noHide = false;
            try {
                group_quality.setVisibility(GONE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            handlerVisibility.removeMessages(FADE_OUT);
            handlerVisibility.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public void showOnlySoundButton() {
        // The button is offered only for live streams with a separate sound URL; otherwise the
        // audio-only UI state is reset here, icon, PiP, cast label and flag, and this branch does
        // not call enableOnlySound on the host.
        if (iCustomMediaPlayerControl.isOnline() && iCustomMediaPlayerControl.hasSoundURL()) {
            onlySoundButton.setVisibility(View.VISIBLE);
        } else {
            onlySoundButton.setVisibility(GONE);
            onlySoundButton.setImageResource(R.drawable.heads_white_2);
            pipButton.setEnabled(true);
            pipButton.setAlpha(1f);
            // castContext is null when the cast framework is unavailable or hidden for a foreign player.
            if (castContext != null && isCastButtonAllowed) {castButton.setVisibility(VISIBLE);}
            castTextView.setVisibility(GONE);
            isOnlySound = false;
        }
    }

    @Override
    public boolean isShown() {
        return isShown;
    }
}
