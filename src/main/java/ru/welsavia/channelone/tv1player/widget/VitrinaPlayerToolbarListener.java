/*
 * Toolbar hooks that the base controls view calls to show or hide the toolbar.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface VitrinaPlayerToolbarListener {

    void hide();

    void show();
}
