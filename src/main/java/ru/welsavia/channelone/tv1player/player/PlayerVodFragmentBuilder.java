/*
 * Adds the VOD-specific arguments, namely content type, the playlist with a start position, and
 * the VOD controls layout id, on top of the common builder keys.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;

public class PlayerVodFragmentBuilder extends PlayerFragmentBuilder {

    /**
     * The position is stored as given, with no check that it falls inside vodPlayList.
     */
    public void buildBasePlayerFragment(ContentType contentType, ArrayList<PlayListItem> vodPlayList, int vodPlayListPosition) {
        bundle.putSerializable(PlayerFragmentArguments.ARG_CONTENT_TYPE, contentType);
        bundle.putSerializable(PlayerFragmentArguments.ARG_VOD_PLAY_LIST, vodPlayList);
        bundle.putInt(PlayerFragmentArguments.ARG_VOD_PLAY_LIST_POSITION, vodPlayListPosition);
    }

    /**
     * A null id throws NullPointerException on unboxing. A null bundle causes the write to be
     * skipped.
     */
    public void addCustomControlsResource(Integer customControlsId) {
        if (bundle != null) {
            bundle.putInt(PlayerFragmentArguments.ARG_RES_VOD_CONTROLS, customControlsId);
        }
    }
}
