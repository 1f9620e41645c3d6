/*
 * Process-wide playlist store; setChannels refills the map and the id list in place while holding
 * the map's lock.
 */
package com.valsarex.limeiptv.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The loaded playlist: one map of channels by id (always the same object, readers synchronize
 * on it), the ids in playlist order, and whether the favourites tab is the selected one.
 */
public class Channels {

    private static final Channels instance = new Channels();

    /**
     * Key order follows the list given to setChannels.
     */
    private final LinkedHashMap<Long, Channel> channels = new LinkedHashMap<>();
    private final List<Long> sortedIds = new ArrayList<>();
    private boolean favSelected;

    public static Channels getInstance() {
        return instance;
    }

    /**
     * Returns the live map, not a copy; iterate it while holding its lock.
     */
    public LinkedHashMap<Long, Channel> getChannels() {
        return channels;
    }

    public List<Long> getSortedIds() {
        return sortedIds;
    }

    public boolean isFavSelected() {
        return favSelected;
    }

    public void setFavSelected(boolean favSelected) {
        this.favSelected = favSelected;
    }

    /** Replaces the contents with a new playlist, keeping the same map and list objects. */
    public void setChannels(List<Channel> list) {
        synchronized (channels) {
            // An empty list leaves both collections empty.
            channels.clear();
            sortedIds.clear();
            for (Channel channel : list) {
                channels.put(channel.getId(), channel);
                // A repeated id keeps one map entry with the later channel, but appears twice in
                // sortedIds.
                sortedIds.add(channel.getId());
            }
        }
    }
}
