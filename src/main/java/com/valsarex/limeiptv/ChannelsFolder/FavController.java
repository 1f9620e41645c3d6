/*
 * Adds, removes and replaces favourite ids in the list shared with FavTempData, and tells every
 * registered receiver after each real change. A call that changes nothing notifies no one.
 * Receivers are called synchronously on the caller's thread.
 */
package com.valsarex.limeiptv.ChannelsFolder;

import com.valsarex.limeiptv.Data.FavTempData;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channels, kept in FavTempData's list (which the player's channel panel reads too).
 * Every change is told to the registered receivers, so each open list redraws its stars.
 */
public class FavController implements ChannelsBaseFragment.IFavOperations {

    public interface INotifyDataSetChangedReceiver {
        void goNotifyDataSetChanged();
    }

    /**
     * Taken once; FavTempData always hands out the same list, so this stays the shared one.
     */
    private final List<Long> favs = FavTempData.getInstance().getSortedFavs();
    private final List<INotifyDataSetChangedReceiver> receivers = new ArrayList<>();

    @Override
    public boolean contains(long id) {
        return favs.contains(id);
    }

    @Override
    public void addFav(long id, long positionOnPlaylistTab, String TAG) {
        if (!favs.contains(id)) {
            // New favourites go to the end; adding one that is already there does nothing.
            favs.add(id);
            notifyFavsChanged();
        }
    }

    /**
     * The favourite entry id now stands for channelId.
     */
    @Override
    public void updateFav(long id, long channelId, long favId) {
        int index = favs.indexOf(id);
        if (index != -1) {
            // Keeps the position: with favs [5, 7], updateFav(7, 9, f) gives [5, 9].
            favs.set(index, channelId);
            notifyFavsChanged();
        }
    }

    @Override
    public boolean isEmpty() {
        return favs.isEmpty();
    }

    @Override
    public void removeFav(long id, long positionOnPlaylistTab, String TAG) {
        // Long.valueOf makes this remove(Object); with a plain long, remove(int index) would be
        // called instead.
        if (favs.remove(Long.valueOf(id))) {
            notifyFavsChanged();
        }
    }

    @Override
    public void addNotifyFavsChangedReceiver(INotifyDataSetChangedReceiver favChangedReceiver) {
        receivers.add(favChangedReceiver);
    }

    @Override
    public void removeNotifyFavsChangedReceiver(INotifyDataSetChangedReceiver favChangedReceiver) {
        receivers.remove(favChangedReceiver);
    }

    private void notifyFavsChanged() {
        // Iterates over a copy so a receiver may unregister itself during the call.
        for (INotifyDataSetChangedReceiver receiver : new ArrayList<>(receivers)) {
            receiver.goNotifyDataSetChanged();
        }
    }
}
