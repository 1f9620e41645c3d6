/*
 * Callbacks for switching between the main video and restriction content, plus a query for the
 * current player state.
 */
package ru.welsavia.channelone.tv1player.player;

public interface RestrictionsListener {

    void startMainVideo();

    void startRestriction();

    VideoPlayer.State getPlayerState();
}
