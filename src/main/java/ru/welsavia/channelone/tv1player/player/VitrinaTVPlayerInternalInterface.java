/*
 * Internal control of a VitrinaTVPlayer: the current Item and switching between pre-, mid-, post-
 * and pause-roll and the main video.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Item;

public interface VitrinaTVPlayerInternalInterface {

    void setItem(Item item);

    Item getItem();

    void showPreRoll(boolean autoplay);

    void showMainVideo(boolean shouldBackToPlayMainVideo, boolean needUpdatePlayerSlot);

    /**
     * The mid-roll point is given as a double.
     */
    void showMidRoll(double time);

    void showPostRoll();

    void showPauseRoll();
}
