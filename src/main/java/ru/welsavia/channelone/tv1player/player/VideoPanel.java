/*
 * Contract for the playback control panel. It covers showing play, pause, stop, seek and mute
 * states, time and buffer progress, visibility, loading and empty states, the advert label, and
 * previous/next buttons. User input comes back through the Actions listener, and toolbar show/hide
 * goes through VitrinaPlayerToolbarListener. The two constants are no-op listeners that can stand
 * in wherever a real listener is absent.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.VitrinaPlayerToolbarListener;

public interface VideoPanel {
    void showPlayState();
    void showStopState();
    void showPauseState();
    void showSeekState();

    void showMuteState(boolean isMuted);

    void show();

    void setTimeInfo(int duration, int position);
    void setSkipTimeInfo(int duration, int position);

    void disable();
    void enable();

    void hideAdvertLabel();
    void hide();
    boolean isVisible();
    void gone();

    void showLoading();
    void hideLoading();

    void showEmptyState();

    void setActionsListener(Actions initMediaActionsListener);

    void setBufferInfo(int bufferPercentage);

    void setToolbarControl(VitrinaPlayerToolbarListener toolbarControl);

    /**
     * The count and index are passed through as given; this interface puts no range rule on them.
     */
    void showAdvertLabel(int advertsCount, int imaAdsManagerIndex);

    void hideNextButton();
    void showNextButton();
    void hidePreviousButton();
    void showPreviousButton();

    /**
     * No-op Actions, in which all nine callbacks do nothing. Passing it to setActionsListener
     * means panel input has no effect.
     */
    Actions mEmptyActionsListener = new Actions() {
        @Override
        public void onPlayClick() {
            // EMPTY IMPL
        }

        @Override
        public void onPauseClick() {
            // EMPTY IMPL
        }

        @Override
        public void onStopClick() {
            // EMPTY IMPL
        }

        @Override
        public void onSeek(int newPosition) {
            // EMPTY IMPL
        }

        @Override
        public void onStartInteractionWithPanel() {
            // EMPTY IMPL
        }

        @Override
        public void onStopInteractionWithPanel(boolean isPanelUsed) {
            // EMPTY IMPL
        }

        @Override
        public void onQualityClick() {
            // EMPTY IMPL
        }

        @Override
        public void onPreviousClick() {
            // EMPTY IMPL
        }

        @Override
        public void onNextClick() {
            // EMPTY IMPL
        }
    };
    /**
     * No-op toolbar listener whose hide and show do nothing, for use with setToolbarControl.
     */
    VitrinaPlayerToolbarListener mEmptyVitirnaToolbarListener = new VitrinaPlayerToolbarListener() {
        @Override
        public void hide() {
            // EMPTY IMPL
        }

        @Override
        public void show() {
            // EMPTY IMPL
        }
    };

    /**
     * Callbacks the panel fires on user input. onSeek receives the position chosen by the user,
     * and onStopInteractionWithPanel reports whether the panel was actually used.
     */
    interface Actions {
        void onPlayClick();
        void onPauseClick();
        void onStopClick();
        void onSeek(int newPosition);
        void onStartInteractionWithPanel();
        void onStopInteractionWithPanel(boolean isPanelUsed);
        void onQualityClick();
        void onPreviousClick();
        void onNextClick();
    }
}
