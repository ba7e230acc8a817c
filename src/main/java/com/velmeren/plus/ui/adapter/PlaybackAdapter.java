/*
 * Lists playback recordings as time ranges and reports taps to an optional listener. For each
 * PlayBackListActivity.PlaybackItem it formats starttime as a full date with hour and minute. It
 * formats the end, starttime plus duration, as hour and minute only, and joins the two with a
 * full-width tilde. The listener is set separately through setOnItemClickListener and may be
 * absent.
 */
package com.velmeren.plus.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velmeren.plus.R;
import com.velmeren.plus.ui.activity.PlayBackListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaybackAdapter extends RecyclerView.Adapter<PlaybackAdapter.PlaybackViewHolder> {
    private final Context context;
    private final List<PlayBackListActivity.PlaybackItem> itemList;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public PlaybackAdapter(Context context, List<PlayBackListActivity.PlaybackItem> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public PlaybackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tkapp_item_playback, parent, false);
        return new PlaybackViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PlaybackViewHolder holder, int position) {
        PlayBackListActivity.PlaybackItem item = itemList.get(position);

        String startTimeText = formatTime(item.starttime);
        // The end is the start plus the duration in the same seconds unit. For example, a duration
        // of 1800 turns a 10:00 start into a 10:30 end. A range that runs past midnight shows only
        // the end's clock time, not its day.
        String endTimeText = formatOnlyHourMinute(item.starttime + item.duration);

        holder.tvTime.setText(startTimeText + "～" + endTimeText);

        holder.itemView.setOnClickListener(v -> {
            // Without a listener the tap is ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    static class PlaybackViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;

        public PlaybackViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTimeRange);
        }
    }

    private String formatTime(long timestampSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Seconds are multiplied by 1000 as a long to give the milliseconds Date expects, and the
        // pattern renders in the device's default time zone and locale.
        return sdf.format(new Date(timestampSeconds * 1000));
    }

    private String formatOnlyHourMinute(long timestampSeconds) {
        Date date = new Date(timestampSeconds * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    public interface OnItemClickListener {
        void onItemClick(PlayBackListActivity.PlaybackItem item, int position);
    }
}
