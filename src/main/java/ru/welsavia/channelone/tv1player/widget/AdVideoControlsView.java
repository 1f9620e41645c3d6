/*
 * Ad playback control bar built on BaseVideoControlsView. It looks up its child views in
 * initialize, forwards skip, close, click-through and mute taps to a settable AdvertActions
 * listener, and shows the ad's remaining time on a label and a seek bar that cannot be dragged.
 * The AdVideoPanel methods toggle single controls; most of them dereference views directly, so
 * initialize must have run first, while the click-through button and ad frame are null-checked.
 * showEmptyState hides the ad controls together, and showPlayState brings back only the seek bar.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.AdVideoPanel;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

public class AdVideoControlsView extends BaseVideoControlsView implements AdVideoPanel {

    /**
     * May be null. Every click handler checks it, so taps that come before
     * setAdvertActionsListener are dropped.
     */
    private AdvertActions advertActionsListener;

    private Button mSkipButton;
    private ImageButton mCloseButton;
    private View mAdFrame;
    private TextView mSkipTimer;
    private ProgressBar mProgressBar;
    private TextView mTimeText;
    private SeekBar mSeekBar;
    private CheckBox volumeButton;
    private TextView mClickThroughButton;

    public AdVideoControlsView(Context context) {
        super(context);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void hideAdvertLinkButton() {
        if (mClickThroughButton != null) {
            mClickThroughButton.setVisibility(View.GONE);
        }
        if (mAdFrame != null) {
            mAdFrame.setVisibility(GONE);
        }
    }

    @Override
    public void hideAdvertLinkFrame() {
        if (mAdFrame != null) {
            mAdFrame.setVisibility(GONE);
        }
    }

    @Override
    public void hideCloseButton() {
        mCloseButton.setVisibility(GONE);
    }

    @Override
    public void hideLoading() {
        // The base class clears its own loading state first, then the ad spinner is hidden;
        // showLoading follows the same order.
        super.hideLoading();
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void hideSkipButton() {
        mSkipButton.setVisibility(GONE);
    }

    @Override
    public void hideSkipText() {
        mSkipTimer.setVisibility(GONE);
    }

    @Override
    public void hideVolumeButton() {
        volumeButton.setVisibility(GONE);
    }

    @Override
    protected void initialize() {
        // Base views are set up before the ad views are looked up. ad_frame, close_button,
        // skip_button, seek_bar and mute_button are used here without null checks, and time_text,
        // progress_bar and skip_time_text are used unchecked later, so the inflated layout must
        // contain all of them.
        super.initialize();

        mAdFrame = findViewById(R.id.ad_frame);

        // A tap on the ad area reports a click-through with false, while the dedicated button
        // reports true, so the listener can tell the two apart.
        mAdFrame.setOnClickListener(v -> {
            if (advertActionsListener != null) {
                advertActionsListener.onClickThrough(false);
            }
        });

        mCloseButton = findViewById(R.id.close_button);
        // Close and skip both end in onSkipClick.
        mCloseButton.setOnClickListener(v -> {
            if (advertActionsListener != null) {
                advertActionsListener.onSkipClick();
            }
        });

        mSkipButton = findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(v -> {
            if (advertActionsListener != null) {
                advertActionsListener.onSkipClick();
            }
        });

        mClickThroughButton = findViewById(R.id.click_through_button);
        // The click-through button is optional in the layout. Its default label is underlined
        // along its full length.
        if (mClickThroughButton != null) {
            SpannableString content = new SpannableString(getContext().getString(R.string.video_click_through_button));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            mClickThroughButton.setText(content);
            mClickThroughButton.setOnClickListener(v -> {
                if (advertActionsListener != null) {
                    advertActionsListener.onClickThrough(true);
                }
            });
        }

        mSeekBar = findViewById(R.id.seek_bar);
        // Zero padding lets the bar reach the edges of the view. The touch listener below returns
        // true to consume every touch, so the thumb never moves by hand.
        mSeekBar.setPadding(0, 0, 0, 0);
        // the ad progress bar is display-only
        mSeekBar.setOnTouchListener((v, event) -> true);

        mTimeText = findViewById(R.id.time_text);
        mProgressBar = findViewById(R.id.progress_bar);
        mSkipTimer = findViewById(R.id.skip_time_text);

        volumeButton = findViewById(R.id.mute_button);
        // A CheckBox also fires this listener when its checked state is set from code, so
        // programmatic changes reach onVolumeClick too.
        volumeButton.setOnCheckedChangeListener((buttonView, checked) -> {
            if (advertActionsListener != null) {
                advertActionsListener.onVolumeClick(checked);
            }
        });
    }

    @Override
    public void setAdvertActionsListener(AdvertActions listener) {
        this.advertActionsListener = listener;
    }

    @Override
    public void setSkipTimeInfo(int duration, int position) {
        super.setSkipTimeInfo(duration, position);
        // Remaining skip time in milliseconds: a duration of 30000 and a position of 12000 give
        // 18000, which formats as 00:18 and is inserted into the skip label.
        mSkipTimer.setText(
                String.format(getContext().getString(R.string.video_skip_label),
                        TimeUtils.getFormattedTime(duration - position)));
    }

    @Override
    public void setTimeInfo(int duration, int position) {
        super.setTimeInfo(duration, position);
        // The label counts down the remaining time, while the seek bar uses the raw duration as
        // max and the position as progress, so the bar fills as the ad plays.
        mTimeText.setText(TimeUtils.getFormattedTime(duration - position));
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
    }

    @Override
    public void showAdvertLinkButton(String linkText, boolean enabled) {
        if (mClickThroughButton != null) {
            SpannableString content = new SpannableString(linkText);
            // The whole supplied text is underlined, and enabled decides whether taps reach the
            // click listener.
            content.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);

            mClickThroughButton.setText(content);
            mClickThroughButton.setVisibility(View.VISIBLE);
            mClickThroughButton.setEnabled(enabled);
        }
    }

    @Override
    public void showAdvertLinkFrame() {
        if (mAdFrame != null) {
            mAdFrame.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showCloseButton() {
        mCloseButton.setVisibility(VISIBLE);
    }

    @Override
    public void showEmptyState() {
        // After the base empty state, every ad control is hidden, including the ad frame through
        // hideAdvertLinkButton.
        super.showEmptyState();
        mSeekBar.setVisibility(GONE);
        hideSkipButton();
        hideSkipText();
        hideVolumeButton();
        hideCloseButton();
        hideAdvertLinkButton();
    }

    @Override
    public void showLoading() {
        super.showLoading();
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void showMuteState(boolean isMuted) {

    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        // Only the seek bar comes back here; the skip, volume, close and link controls need their
        // own show calls.
        mSeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSkipButton() {
        mSkipButton.setVisibility(VISIBLE);
    }

    @Override
    public void showSkipText() {
        mSkipTimer.setVisibility(VISIBLE);
    }

    @Override
    public void showVolumeButton() {
        volumeButton.setVisibility(VISIBLE);
    }
}
