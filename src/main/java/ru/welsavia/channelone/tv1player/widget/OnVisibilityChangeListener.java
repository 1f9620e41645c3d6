/*
 * Callback that receives a new visibility state as a boolean.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnVisibilityChangeListener {

    public void onVisibilityChange(boolean visible);
}
