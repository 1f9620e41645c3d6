package com.valsarex.limeiptv.ChannelsFolder;

import androidx.annotation.NonNull;

/**
 * A channel list tab; the star of a row adds the channel to the favourites or takes it out.
 */
public class ChannelsFragment extends ChannelsBaseFragment {

    private static final String TAG = "ChannelsFragment";

    @NonNull
    public static ChannelsFragment newInstance(int idFrg, @NonNull String source) {
        ChannelsFragment fragment = new ChannelsFragment();
        fragment.setArguments(getBundle(idFrg, source));
        return fragment;
    }

    @Override
    protected ChannelsRecyclerAdapter.IFavChanClick getIFavChanClick() {
        return id -> {
            long position = ids.indexOf(id);
            if (iFavOperations.contains(id))
                iFavOperations.removeFav(id, position, TAG);
            else
                iFavOperations.addFav(id, position, TAG);
        };
    }
}
