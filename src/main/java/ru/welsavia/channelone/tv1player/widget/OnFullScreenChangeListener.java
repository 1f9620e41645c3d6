/*
 * Callback that receives the new full-screen state as a boolean.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnFullScreenChangeListener {

    void onFullScreenChanged(boolean isFullScreen);
}
