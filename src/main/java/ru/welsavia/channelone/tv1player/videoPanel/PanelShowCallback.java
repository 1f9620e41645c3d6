/*
 * Two notifications a listener receives when a panel is shown or hidden.
 */
package ru.welsavia.channelone.tv1player.videoPanel;

public interface PanelShowCallback {

    void panelShowed();

    void panelHided();
}
