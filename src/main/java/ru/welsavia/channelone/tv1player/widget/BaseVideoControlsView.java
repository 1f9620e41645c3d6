/*
 * A RelativeLayout base for the player's control overlays. It tracks whether a touch on the
 * overlay counts as a tap and reports the start and end of each touch to the Actions listener.
 * Subclasses look up their child views in initialize(), which runs from onFinishInflate, so the
 * children must already be inflated. The show…State methods set the visible flag and ask the
 * toolbar listener to show, and hide() clears the flag and asks it to hide. Many of the remaining
 * panel methods are empty hooks that subclasses override, calling super first.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class BaseVideoControlsView extends RelativeLayout implements VideoPanel {

    /**
     * Never left null: setActionsListener and gone() fall back to mEmptyActionsListener, so every
     * call site can invoke it without a check.
     */
    protected Actions mActionsListener = mEmptyActionsListener;
    /**
     * True from ACTION_DOWN until the finger moves at least mTouchSlop away, then passed to
     * onStopInteractionWithPanel to tell a tap from a drag.
     */
    private boolean mIsClick;
    private float downX;
    private float downY;
    /**
     * Set in initialize(). Until then it is 0, so any ACTION_MOVE clears mIsClick.
     */
    private float mTouchSlop;
    protected VitrinaPlayerToolbarListener mVitrinaPlayerToolbarListener = mEmptyVitirnaToolbarListener;

    /**
     * Set true by each show…State method and false by hide(). show() and gone() leave it alone, so
     * isVisible() reports the panel state rather than the View visibility.
     */
    private boolean mVisible = false;

    public BaseVideoControlsView(Context context) {
        super(context);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Takes the larger of the horizontal and vertical offsets from the down point, in raw screen
     * coordinates. For example, down at (100,100) and a move to (105,112) gives max(5,12)=12.
     */
    private float calculateMaxDistance(MotionEvent motionEvent) {
        float xDistance = Math.abs(this.downX - motionEvent.getRawX());
        float yDistance = Math.abs(this.downY - motionEvent.getRawY());
        return Math.max(xDistance, yDistance);
    }

    public void disable() {
        setEnabled(false);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, so buttons still receive it. The listener calls come
        // afterwards, and the children's result is returned unchanged.
        boolean consumed = super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.mIsClick = true;
                this.downX = ev.getRawX();
                this.downY = ev.getRawY();
                this.mActionsListener.onStartInteractionWithPanel();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like up, so an interrupted gesture still ends the interaction,
            // reporting whatever mIsClick held.
            case MotionEvent.ACTION_CANCEL:
                this.mActionsListener.onStopInteractionWithPanel(this.mIsClick);
                break;
            case MotionEvent.ACTION_MOVE:
                if (calculateMaxDistance(ev) >= this.mTouchSlop) {
                    this.mIsClick = false;
                    break;
                }
                break;
        }
        return consumed;
    }

    public void enable() {
        setEnabled(true);
    }

    public void gone() {
        setVisibility(View.GONE);
        // After this, touches and system UI changes reach only the empty listener until
        // setActionsListener is called again.
        this.mActionsListener = mEmptyActionsListener;
    }

    public void hide() {
        mVisible = false;
        if (mVitrinaPlayerToolbarListener != null) {
            mVitrinaPlayerToolbarListener.hide();
        }
    }

    public void hideAdvertLabel() {
        View advertLabel = findViewById(R.id.advert_label);
        if (advertLabel != null) {
            advertLabel.setVisibility(GONE);
        }
        View timeText = findViewById(R.id.time_text);
        if (timeText != null) {
            timeText.setVisibility(GONE);
        }
    }

    public void hideLoading() {
    }

    public void hideNextButton() {
    }

    public void hidePreviousButton() {
    }

    /**
     * Being clickable makes this view consume the down event itself, so it keeps receiving the
     * rest of the gesture even where no child handles it.
     */
    protected void initialize() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        this.mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // On pre-KitKat devices, a change of the navigation bar from hidden to visible is reported
        // as a non-click interaction: a start call followed by a stop call with false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                boolean mIsPreKitKatNavigationCurrentlyVisible;

                public void onSystemUiVisibilityChange(int visibility) {
                    boolean isVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                    // Fires only when the bar was last seen hidden (or on the first callback) and
                    // is now visible. If the previous value was false and the bar is now visible,
                    // both calls run; if the previous value was true, nothing runs.
                    if (!(this.mIsPreKitKatNavigationCurrentlyVisible || !isVisible)) {
                        BaseVideoControlsView.this.mActionsListener.onStartInteractionWithPanel();
                        BaseVideoControlsView.this.mActionsListener.onStopInteractionWithPanel(false);
                    }
                    this.mIsPreKitKatNavigationCurrentlyVisible = isVisible;
                }
            });
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * initialize() runs here, after the children exist, so findViewById in subclasses can find
     * them. Views built only in code never reach it through this path.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    public void setActionsListener(Actions actionsListener) {
        if (actionsListener != null) {
            this.mActionsListener = actionsListener;
        } else {
            this.mActionsListener = mEmptyActionsListener;
        }
    }

    public void setBufferInfo(int percent) {
    }

    public void setSkipTimeInfo(int duration, int position) {
    }

    public void setTimeInfo(int duration, int position) {
    }

    public void setToolbarControl(VitrinaPlayerToolbarListener listener) {
        if (listener != null) {
            this.mVitrinaPlayerToolbarListener = listener;
        } else {
            this.mVitrinaPlayerToolbarListener = mEmptyVitirnaToolbarListener;
        }
    }

    /**
     * Only changes the View visibility. mVisible and the toolbar change only through the
     * show…State methods and hide().
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void showAdvertLabel(int advertsCount, int imaAdsManagerIndex) {
        // The ad manager index is zero-based, so index 0 of 3 ads shows the label string followed
        // by " 1/3".
        int advertIndex = imaAdsManagerIndex + 1;
        TextView advertLabel = findViewById(R.id.advert_label);
        if (advertLabel != null) {
            advertLabel.setText(getResources().getString(R.string.video_advert_label) + " " + advertIndex + "/" + advertsCount);
        }
        if (advertLabel != null) {
            advertLabel.setVisibility(VISIBLE);
        }
        View timeText = findViewById(R.id.time_text);
        if (timeText != null) {
            timeText.setVisibility(VISIBLE);
        }
    }

    public void showEmptyState() {
        mVisible = true;
        if (mVitrinaPlayerToolbarListener != null) {
            mVitrinaPlayerToolbarListener.show();
        }
    }

    public void showLoading() {
    }

    public void showMuteState(boolean isMuted) {
    }

    public void showNextButton() {
    }

    public void showPauseState() {
        mVisible = true;
        if (mVitrinaPlayerToolbarListener != null) {
            mVitrinaPlayerToolbarListener.show();
        }
    }

    public void showPlayState() {
        Loggi.d("ddd", "showPlayState " + getClass().getSimpleName());
        mVisible = true;
        if (mVitrinaPlayerToolbarListener != null) {
            mVitrinaPlayerToolbarListener.show();
        }
    }

    public void showPreviousButton() {
    }

    public void showSeekState() {
        mVisible = true;
        if (mVitrinaPlayerToolbarListener != null) {
            mVitrinaPlayerToolbarListener.show();
        }
    }

    public void showStopState() {
        mVisible = true;
        if (this.mVitrinaPlayerToolbarListener != null) {
            this.mVitrinaPlayerToolbarListener.show();
        }
    }
}
