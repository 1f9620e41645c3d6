/*
 * Process-wide favourite list, edited in place by FavController.
 */
package com.valsarex.limeiptv.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channel ids in their display order. Always the same list object.
 */
public class FavTempData {

    private static final FavTempData instance = new FavTempData();

    /**
     * Never replaced, so everyone holding it sees every change.
     */
    private final List<Long> sortedFavs = new ArrayList<>();

    public static FavTempData getInstance() {
        return instance;
    }

    public List<Long> getSortedFavs() {
        return sortedFavs;
    }

    /** A copy of the favourites that the loaded playlist holds, in their order. */
    public List<Long> getPlaylistFavs() {
        List<Long> favs = new ArrayList<>(sortedFavs);
        // Keeps the favourites' order: favs [9, 3, 5] with playlist [3, 5, 7] gives [3, 5].
        favs.retainAll(Channels.getInstance().getSortedIds());
        return favs;
    }
}
