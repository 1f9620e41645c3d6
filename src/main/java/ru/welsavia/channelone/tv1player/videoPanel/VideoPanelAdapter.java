/*
 * RecyclerView adapter that binds PlayListItem entries to item_video_panel rows showing title,
 * poster and an optional duration, and reports taps through a Callback. swapData replaces the
 * adapter's own list and triggers a full rebind. Taps reach the callback only while one is set and
 * setClickable has not turned clicks off.
 */
package ru.welsavia.channelone.tv1player.videoPanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;

public class VideoPanelAdapter extends RecyclerView.Adapter<VideoPanelAdapter.ViewHolder> {

    private Callback callback;

    /**
     * The adapter owns this list: swapData copies into it rather than keeping the caller's list,
     * and passing null there throws from addAll.
     */
    private List<PlayListItem> items = new ArrayList<>();

    /**
     * Shows only minutes and seconds, so durations of an hour or more wrap. For example, 3725
     * seconds shows as 02:05. It formats in UTC, so the zone's offset adds no minutes.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("mm:ss");

    /**
     * Read at tap time, so setClickable takes effect on rows that are already bound, with no
     * rebind.
     */
    private boolean itemsAreClickable = true;

    private Context context;

    public VideoPanelAdapter(Context context) {
        this.context = context;
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoPanelAdapter.ViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getTitle());

        // Duration is in seconds and is converted to milliseconds for the formatter. Zero or
        // negative hides the label, and setting GONE also clears a label left visible by a
        // recycled row.
        if (items.get(position).getDuration() > 0) {
            holder.durationText.setText(format.format(items.get(position).getDuration() * 1000));
            holder.durationText.setVisibility(View.VISIBLE);
        } else {
            holder.durationText.setVisibility(View.GONE);
        }

        // Glide loads the poster asynchronously using the adapter's context.
        Glide.with(context)
                .load(items.get(position).getPoster())
                .into(holder.previewImage);

        // The position is captured at bind time. The callback receives the adapter's own list,
        // which a later swapData changes in place.
        holder.itemRootView.setOnClickListener(v -> {
            if (callback != null && itemsAreClickable) callback.onVideoClicked(items, position);
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_panel, parent, false);
        return new ViewHolder(view);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setClickable(boolean clickable) {
        this.itemsAreClickable = clickable;
    }

    public void swapData(List<PlayListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface Callback {
        void onVideoClicked(List<PlayListItem> items, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout itemRootView;
        private ImageView previewImage;
        private TextView titleText;
        private TextView durationText;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRootView = itemView.findViewById(R.id.itemRootView);
            previewImage = itemView.findViewById(R.id.previewImage);
            titleText = itemView.findViewById(R.id.titleText);
            durationText = itemView.findViewById(R.id.durationText);
        }
    }
}
