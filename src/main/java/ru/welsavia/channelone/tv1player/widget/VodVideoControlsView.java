/*
 * An on-demand video control overlay with play, pause and quality buttons, optional next and
 * previous buttons, a spinner, and a seek bar panel with position and duration text. The player
 * pushes position and buffer state through setTimeInfo and setBufferInfo. Both are ignored while
 * the user drags the seek bar, and on release the chosen progress is sent back through onSeek. The
 * state methods switch which of spinner, play and pause is shown, enabling the seek bar in the
 * play and pause states and disabling it in the seek state. The seek panel, seek bar and
 * next/previous buttons are null-checked; the spinner, play, pause and quality buttons are
 * required.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

public class VodVideoControlsView extends BaseVideoControlsView {

    private TextView mDurationText;
    private ProgressBar mProgressBar;
    private ImageButton mPauseButton;
    private ImageButton mPlayButton;
    private ImageButton mQualityButton;
    private ImageButton mNextButton;
    private ImageButton mPreviousButton;
    private SeekBar mSeekBar;
    private View mSeekBarPanel;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. It keeps player updates from
     * moving the thumb under the user's finger.
     */
    private boolean mSeekBarTracking = false;
    private TextView mTimeText;

    public VodVideoControlsView(Context context) {
        super(context);
    }

    public VodVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VodVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void hide() {
        super.hide();
        // Uses INVISIBLE rather than GONE, so the hidden views keep their space and the layout
        // does not shift.
        if (this.mSeekBarPanel != null) {
            this.mSeekBarPanel.setVisibility(INVISIBLE);
        }
        this.mProgressBar.setVisibility(INVISIBLE);
        this.mPlayButton.setVisibility(INVISIBLE);
        this.mPauseButton.setVisibility(INVISIBLE);
    }

    public void hideLoading() {
        super.hideLoading();
        this.mProgressBar.setVisibility(GONE);
    }

    public void hideNextButton() {
        super.hideNextButton();
        if (this.mNextButton != null) {
            this.mNextButton.setVisibility(GONE);
        }
    }

    public void hidePreviousButton() {
        super.hidePreviousButton();
        if (this.mPreviousButton != null) {
            this.mPreviousButton.setVisibility(GONE);
        }
    }

    /**
     * The click lambdas read mActionsListener at click time, so a listener set after inflation is
     * used. showEmptyState must run last because it needs the looked-up views.
     */
    protected void initialize() {
        super.initialize();

        this.mSeekBarPanel = findViewById(R.id.seek_bar_panel);
        this.mQualityButton = findViewById(R.id.qualityButton);
        this.mNextButton = findViewById(R.id.nextButton);
        this.mPreviousButton = findViewById(R.id.prevButton);
        this.mSeekBar = findViewById(R.id.seek_bar);
        this.mTimeText = findViewById(R.id.time_text);
        this.mDurationText = findViewById(R.id.duration_text);
        this.mProgressBar = findViewById(R.id.progress_bar);
        this.mPlayButton = findViewById(R.id.play_button);
        this.mPauseButton = findViewById(R.id.pause_button);
        this.mPauseButton.setOnClickListener(view -> this.mActionsListener.onPauseClick());
        this.mPlayButton.setOnClickListener(view -> this.mActionsListener.onPlayClick());
        if (this.mSeekBar != null) {
            this.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The duration label is refreshed from getMax() on every progress change, so
                    // it follows the setMax in setTimeInfo.
                    VodVideoControlsView.this.mDurationText.setText(TimeUtils.getFormattedTime(seekBar.getMax()));
                    VodVideoControlsView.this.mTimeText.setText(TimeUtils.getFormattedTime(progress));
                    // User drags clear the buffered bar. It returns on the next setBufferInfo
                    // after tracking ends.
                    if (fromUser) {
                        VodVideoControlsView.this.mSeekBar.setSecondaryProgress(0);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    VodVideoControlsView.this.mSeekBarTracking = true;
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek is reported before tracking ends, so setTimeInfo stays blocked
                    // until the listener has received the new position.
                    VodVideoControlsView.this.mActionsListener.onSeek(seekBar.getProgress());
                    VodVideoControlsView.this.mSeekBarTracking = false;
                }
            });
        }
        this.mQualityButton.setOnClickListener(view -> this.mActionsListener.onQualityClick());
        if (this.mNextButton != null) {
            this.mNextButton.setOnClickListener(view -> this.mActionsListener.onNextClick());
        }
        if (this.mPreviousButton != null) {
            this.mPreviousButton.setOnClickListener(view -> this.mActionsListener.onPreviousClick());
        }
        showEmptyState();
    }

    public void setBufferInfo(int progress) {
        super.setBufferInfo(progress);
        if (!this.mSeekBarTracking && this.mSeekBar != null) {
            // Converts a 0–100 percentage into seek bar units. For example, 50 with a max of
            // 120000 gives 60000.
            this.mSeekBar.setSecondaryProgress((int) ((progress / 100.0f) * this.mSeekBar.getMax()));
        }
    }

    public void setTimeInfo(int duration, int position) {
        super.setTimeInfo(duration, position);
        if (!this.mSeekBarTracking && this.mSeekBar != null) {
            // setMax runs before setProgress so the new position is not clamped to an older,
            // smaller max.
            this.mSeekBar.setMax(duration);
            this.mSeekBar.setProgress(position);
        }
    }

    public void showEmptyState() {
        super.showEmptyState();
        // The empty state hides the previous button but leaves the next button as it was.
        if (this.mPreviousButton != null) {
            this.mPreviousButton.setVisibility(GONE);
        }
        this.mProgressBar.setVisibility(GONE);
        this.mPlayButton.setVisibility(GONE);
        this.mPauseButton.setVisibility(GONE);
        if (this.mSeekBarPanel != null) {
            this.mSeekBarPanel.setVisibility(INVISIBLE);
        }
    }

    public void showLoading() {
        super.showLoading();
        this.mProgressBar.setVisibility(VISIBLE);
        this.mPlayButton.setVisibility(GONE);
        this.mPauseButton.setVisibility(GONE);
        if (this.mSeekBarPanel != null) {
            this.mSeekBarPanel.setVisibility(INVISIBLE);
        }
    }

    public void showNextButton() {
        super.showNextButton();
        if (this.mNextButton != null) {
            this.mNextButton.setVisibility(VISIBLE);
        }
    }

    public void showPauseState() {
        super.showPauseState();
        this.mProgressBar.setVisibility(GONE);
        this.mPlayButton.setVisibility(VISIBLE);
        this.mPauseButton.setVisibility(GONE);
        if (this.mSeekBarPanel != null) {
            this.mSeekBarPanel.setVisibility(VISIBLE);
        }
        if (this.mSeekBar != null) {
            this.mSeekBar.setEnabled(true);
        }
    }

    public void showPlayState() {
        super.showPlayState();
        this.mProgressBar.setVisibility(GONE);
        this.mPlayButton.setVisibility(GONE);
        this.mPauseButton.setVisibility(VISIBLE);
        if (this.mSeekBarPanel != null) {
            this.mSeekBarPanel.setVisibility(VISIBLE);
        }
        if (this.mSeekBar != null) {
            this.mSeekBar.setEnabled(true);
        }
    }

    public void showPreviousButton() {
        super.showPreviousButton();
        if (this.mPreviousButton != null) {
            this.mPreviousButton.setVisibility(VISIBLE);
        }
    }

    public void showSeekState() {
        super.showSeekState();
        this.mProgressBar.setVisibility(VISIBLE);
        this.mPlayButton.setVisibility(GONE);
        this.mPauseButton.setVisibility(GONE);
        // The seek bar stays disabled while a seek is pending, and the play and pause states
        // enable it again.
        if (this.mSeekBar != null) {
            this.mSeekBar.setEnabled(false);
        }
    }
}
