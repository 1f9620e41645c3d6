/*
 * A live-stream control overlay with play, pause and quality buttons, a progress spinner and a
 * sliding preview list. While closed, the list has a bottom margin of -84dp. It animates to margin
 * 0 when the show-list button is touched or the pause state is shown. PanelShowCallback is told of
 * each open and close, and a VideoPanelAdapter is made clickable only while the list is open.
 * notHideControls is set by that touch and cleared 400 ms after opening, and hide() does nothing
 * in the meantime.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.videoPanel.VideoPanelAdapter;

public class LiveStreamControlsView extends BaseVideoControlsView {

    /**
     * Told panelShowed or panelHided on every open or close of the preview list. Every call is
     * null-checked.
     */
    @Nullable
    private PanelShowCallback callback;
    /**
     * While true, hide() returns at once. onTouch sets it, and a delayed post in
     * setVideoPanelFinalPosition clears it.
     */
    private boolean notHideControls = false;

    private ProgressBar mProgressBar;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mQualityButton;
    private View mControlPanel;
    private RecyclerView videoPreviewList;
    private Button showListButton;

    public LiveStreamControlsView(Context context) {
        super(context);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Animates from the current bottom margin to value over 200 ms with a decelerating curve. The
     * animator mutates the same LayoutParams object and calls requestLayout on each frame, because
     * changing a margin alone does not trigger a new layout.
     */
    private void animateBottomMargin(final RelativeLayout.LayoutParams lParams, final int value, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(lParams.bottomMargin, value);
        animator.addUpdateListener(valueAnimator -> {
            lParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
            view.requestLayout();
        });
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    private void setVideoPanelFinalPosition() {
        if (callback != null) callback.panelShowed();
        showListButton.setVisibility(View.GONE);
        if (videoPreviewList.getAdapter() instanceof VideoPanelAdapter) {
            ((VideoPanelAdapter) videoPreviewList.getAdapter()).setClickable(true);
        }
        // 0dp converts to 0 px on any density, so the open position is the list's plain layout
        // position.
        animateBottomMargin((RelativeLayout.LayoutParams) videoPreviewList.getLayoutParams(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                getResources().getDisplayMetrics()), videoPreviewList);

        // The Handler binds to the calling thread's Looper. The 400 ms delay outlasts the 200 ms
        // animation, so hide() calls during the opening are ignored.
        new Handler().postDelayed(() -> notHideControls = false, 400);

    }

    private void setVideoPanelStartPosition() {
        if (callback != null) callback.panelHided();
        showListButton.setVisibility(View.VISIBLE);
        if (videoPreviewList.getAdapter() instanceof VideoPanelAdapter) {
            ((VideoPanelAdapter) videoPreviewList.getAdapter()).setClickable(false);
        }
        // The dp value scales with density; for example, at density 2.0 it becomes -168 px.
        animateBottomMargin((RelativeLayout.LayoutParams) videoPreviewList.getLayoutParams(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -84,
                getResources().getDisplayMetrics()), videoPreviewList);

    }

    private void setVideoPreviewList() {
        // The list starts closed, and the control panel gets 30dp of bottom padding.
        mControlPanel.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics()));
        setVideoPanelStartPosition();
        showListButton.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                setVideoPanelFinalPosition();
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch event on the button, starting with its first down event, opens the
                // panel and is consumed. The guard flag is set before opening so that overlapping
                // hide() calls are skipped.
                notHideControls = true;
                setVideoPanelFinalPosition();
                return true;
            }
        });
    }

    /**
     * setEnabled does not propagate to child views, so each child is toggled explicitly after the
     * base class disables this view.
     */
    public void disable() {
        super.disable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "disable");
        mProgressBar.setEnabled(false);
        mPlayButton.setEnabled(false);
        mPauseButton.setEnabled(false);
        videoPreviewList.setEnabled(false);
        mControlPanel.setEnabled(false);
    }

    public void enable() {
        super.enable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "enable");
        mProgressBar.setEnabled(true);
        mPlayButton.setEnabled(true);
        mPauseButton.setEnabled(true);
        videoPreviewList.setEnabled(true);
        mControlPanel.setEnabled(true);
    }

    public void hide() {

        // An early return here also leaves mVisible and the toolbar unchanged, because
        // super.hide() is never reached.
        if (notHideControls) {
            return;
        }

        super.hide();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "hide");
        mProgressBar.setVisibility(View.INVISIBLE);
        mPlayButton.setVisibility(View.INVISIBLE);
        mPauseButton.setVisibility(View.INVISIBLE);
        // Closing the list here, which also sends panelHided, means it reappears in the closed
        // position the next time it is made visible.
        setVideoPanelStartPosition();
        videoPreviewList.setVisibility(View.INVISIBLE);
        mControlPanel.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        super.hideLoading();
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The lookups must come before showEmptyState, which dereferences them. The click lambdas read
     * mActionsListener when clicked, so a later setActionsListener takes effect.
     */
    protected void initialize() {
        super.initialize();

        mProgressBar = findViewById(R.id.progress_bar);
        mPlayButton = findViewById(R.id.play_button);
        mPauseButton = findViewById(R.id.pause_button);
        mControlPanel = findViewById(R.id.seek_bar_panel);
        mQualityButton = findViewById(R.id.qualityButton);
        videoPreviewList = findViewById(R.id.videoPreviewList);
        showListButton = findViewById(R.id.showListButton);
        mPlayButton.setOnClickListener(view -> mActionsListener.onPlayClick());
        mPauseButton.setOnClickListener(view -> mActionsListener.onPauseClick());
        mQualityButton.setOnClickListener(view -> mActionsListener.onQualityClick());

        showEmptyState();
        if (videoPreviewList != null) setVideoPreviewList();

    }

    public void setCallback(@Nullable PanelShowCallback callback) {
        this.callback = callback;
    }

    public void showEmptyState() {
        super.showEmptyState();

        mProgressBar.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
        videoPreviewList.setVisibility(View.INVISIBLE);
        mControlPanel.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        super.showLoading();

        mProgressBar.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
        videoPreviewList.setVisibility(View.INVISIBLE);
        mControlPanel.setVisibility(View.INVISIBLE);
    }

    public void showPauseState() {
        super.showPauseState();

        mProgressBar.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        videoPreviewList.setVisibility(View.VISIBLE);
        // Every pause opens the preview list and posts another reset of notHideControls.
        setVideoPanelFinalPosition();
        mControlPanel.setVisibility(View.VISIBLE);
    }

    public void showPlayState() {
        super.showPlayState();

        mProgressBar.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.VISIBLE);
        // The list is made visible without being moved, so it keeps its current open or closed
        // position.
        videoPreviewList.setVisibility(View.VISIBLE);

        mControlPanel.setVisibility(View.VISIBLE);
    }

    public void showSeekState() {
        // Swaps only the buttons for the spinner and leaves the list and control panel visibility
        // as they were.
        super.showSeekState();
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
    }
}
