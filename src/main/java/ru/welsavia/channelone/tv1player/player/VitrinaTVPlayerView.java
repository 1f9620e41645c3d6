/*
 * Public control and query surface of a VitrinaTVPlayer: title, quality, pause and resume,
 * seeking, volume, full-screen and seek states, meta info, the current Item and the display view.
 * Playback begins with start, given a PlayerDataSource and CompletionCallbacks, and ends with
 * stop.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Date;

import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.VitrinaPlayerMetaInfo;

public interface VitrinaTVPlayerView {

    String getTitle();

    Quality getQuality();

    void setQuality(Quality quality);

    void pause();

    void resume();

    /**
     * Returns a Date, whereas getCurrentPlaybackPosition below returns a long.
     */
    Date getCurrentTime();

    VideoPlayer.State getState();

    long getDuration();

    void seekTo(long time);

    /**
     * completionCallbacks is the receiver for completion of the given data source.
     */
    void start(PlayerDataSource dataSource, CompletionCallbacks completionCallbacks);

    void stop();

    boolean getSeekState();

    boolean getFullScreenState();

    boolean getVolumeMuteState();

    void setVolumeEnabled(boolean enabled);

    VitrinaPlayerMetaInfo getMetaInfo();

    Item getItem();

    void setItem(Item item);

    long getCurrentPlaybackPosition();

    void setDisplay(PlayerView playerView);

    int getCurrentWindowIndex();
}
