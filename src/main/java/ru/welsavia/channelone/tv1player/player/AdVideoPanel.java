/*
 * Contract for the advert variant of the video panel. The presenter toggles the skip countdown,
 * the skip, close and volume buttons and the click-through link, and user taps come back through
 * the registered AdvertActions listener.
 */
package ru.welsavia.channelone.tv1player.player;

public interface AdVideoPanel extends VideoPanel {
    interface AdvertActions {
        void onCloseClick();

        void onSkipClick();

        void onClickThrough(boolean isOnVideoClick);

        void onVolumeClick(boolean isSoundOn);
    }

    void showSkipText();

    void hideSkipText();

    void showSkipButton();

    void hideSkipButton();

    void showCloseButton();

    void hideCloseButton();

    void showVolumeButton();

    void hideVolumeButton();

    void showAdvertLinkFrame();

    void hideAdvertLinkFrame();

    void showAdvertLinkButton(String linkText, boolean isNeedLink);

    void hideAdvertLinkButton();

    void setAdvertActionsListener(AdvertActions advertActionsListener);
}
