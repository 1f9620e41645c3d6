/*
 * One tab of the channel list, built on ChannelsBaseFragment. newInstance stores the tab id and
 * source in the arguments. The star handler toggles a channel through iFavOperations. An adapter
 * observer shows the help line whenever the tab's id list is empty.
 */
package com.valsarex.limeiptv.ChannelsFolder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valsarex.limeiptv.R;

/**
 * A channel list tab, of all channels or of the favourites; the star of a row adds the channel to
 * the favourites or takes it out. An empty tab shows a help line.
 */
public class ChannelsFragment extends ChannelsBaseFragment {

    /**
     * Tab ids for newInstance; ID_FRG_FAV selects the favourites help text.
     */
    public static final int ID_FRG_ALL = 0;
    public static final int ID_FRG_FAV = 1;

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
            // This is -1 when the id is not in this tab's list; the value is passed along without
            // a check here.
            long position = ids.indexOf(id);
            if (iFavOperations.contains(id))
                iFavOperations.removeFav(id, position, TAG);
            else
                iFavOperations.addFav(id, position, TAG);
        };
    }

    @Override
    protected void setUpRecyclerView() {
        super.setUpRecyclerView();
        setHelpText(idFrg == ID_FRG_FAV ? R.string.help_no_favorites : R.string.help_no_channels);
        // Every change of the list (search, reload, star) comes as notifyDataSetChanged.
        RecyclerView.AdapterDataObserver helpObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setHelpVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        channelsAdapter.registerAdapterDataObserver(helpObserver);
        // Called once by hand because the observer only hears later changes; this sets the help
        // line for the list as it is now.
        helpObserver.onChanged();
    }
}
