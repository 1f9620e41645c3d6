/*
 * Setters for the VitrinaTVPlayer's UI-level listeners: toolbar, visibility, full-screen, item
 * change and seek-allowed changes.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.VitrinaPlayerToolbarListener;

public interface VitrinaTVPlayerCallbacks {

    void setToolbarListener(VitrinaPlayerToolbarListener playerToolbarListener);

    void setOnVisibilityChangeListener(OnVisibilityChangeListener visibilityChangeListener);

    void setOnFullScreenChangeListener(OnFullScreenChangeListener fullScreenChangeListener);

    void setOnItemChangeListener(VitrinaTVPlayer.OnItemChangeListener itemChangeListener);

    void setOnSeekAllowedChangeListener(VitrinaTVPlayer.OnSeekAllowedChangeListener onSeekAllowedChangeListener);

    /**
     * Takes no listener argument, unlike the other setters here.
     */
    void setInternalOnBufferingChangedListener();

}
