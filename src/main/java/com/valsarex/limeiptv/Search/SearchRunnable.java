/*
 * Filters the channel list for one query on a background thread. run lowers its own thread
 * priority and collects the ids of channels whose name_ru contains the trimmed query, ignoring
 * case. It then passes the ids to SearchController while still holding the lock on the channel
 * map.
 */
package com.valsarex.limeiptv.Search;

import com.valsarex.limeiptv.Data.Channel;
import com.valsarex.limeiptv.Data.Channels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchRunnable implements Runnable{

    private String query;

    /**
     * Trimming turns a blank query such as "  " into an empty string, and an empty query matches
     * every channel because contains("") is true.
     */
    public SearchRunnable(String query){
        this.query = query.trim();
    }

    private boolean containsIgnoreCase(String source, String target){
        return source.toLowerCase().contains(target.toLowerCase());
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        List<Long> filtered = new ArrayList<>();
        synchronized (Channels.getInstance().getChannels()) {
            Collection<Channel> channelCollection = Channels.getInstance().getChannels().values();
            for (Channel channel : channelCollection) {
                if (containsIgnoreCase(channel.getName_ru(), this.query)) {
                    filtered.add(Long.valueOf(channel.getId()));
                }
            }
            SearchController.getInstance().onSearchResult(filtered);
        }
    }
}
