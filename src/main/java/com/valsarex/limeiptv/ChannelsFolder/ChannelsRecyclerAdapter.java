/*
 * Wraps a ChannelsBaseAdapter so its row binding can run inside a RecyclerView. The wrapped
 * adapter supplies counts, ids and filled row views. This class inflates the rows, asks the
 * wrapped adapter to fill them, and reports row clicks by channel id.
 */
package com.valsarex.limeiptv.ChannelsFolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.valsarex.limeiptv.Data.Channel;
import com.valsarex.limeiptv.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * RecyclerView form of ChannelsBaseAdapter: its getView binds each row. A favourite shows the star,
 * any other channel a faded star.
 */
public class ChannelsRecyclerAdapter extends RecyclerView.Adapter<ChannelsRecyclerAdapter.ViewHolder> {

    private final ChannelsBaseAdapter rows;
    private OnClickListener onClickListener;

    public ChannelsRecyclerAdapter(@NonNull Context context, @NonNull LinkedHashMap<Long, Channel> channels, @NonNull List<Long> ids, @NonNull ChannelsBaseFragment.IFavOperations iFavOperations, @NonNull IFavChanClick iFavChanClick, int idFrg) {
        rows = new ChannelsBaseAdapter(context, channels, ids, iFavOperations, iFavChanClick, idFrg) {
            // mutate() gives this drawable its own state, so the alpha below does not fade other
            // drawables made from the same resource.
            private final Drawable noStarDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_star_black_32dp, null).mutate();

            {
                // Alpha runs from 0 to 255, so 60 leaves the star about a quarter opaque.
                noStarDrawable.setAlpha(60);
            }

            @Override
            protected Drawable getFavIcon(long id) {
                // Read on every bind, so a star toggled elsewhere shows once the adapter is
                // notified.
                return iFavOperations.contains(id) ? starDrawable : noStarDrawable;
            }
        };
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            super(rows.inflater.inflate(R.layout.playlist_item, parent, false));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    /**
     * Passes the holder's view to getView as the view to reuse; its parent may be null while the
     * row is not yet attached.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getView keeps its own holder as the row's tag and cancels the row's old logo request.
        rows.getView(position, holder.itemView, (ViewGroup) holder.itemView.getParent());
        final long channelId = rows.getItemId(position);
        // A new listener on every bind, so a recycled row reports the channel it currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (onClickListener != null)
                onClickListener.onClick(channelId);
        });
    }

    @Override
    public int getItemCount() {
        // The count and ids come from the wrapped adapter, so a change to its ids list shows only
        // after this adapter is notified.
        return rows.getCount();
    }

    /**
     * Lets fragments name this adapter's type; it adds nothing to the base interface.
     */
    public interface IFavChanClick extends ChannelsBaseAdapter.IFavChanClick {
    }

    public interface OnClickListener {
        void onClick(long chanId);
    }
}
