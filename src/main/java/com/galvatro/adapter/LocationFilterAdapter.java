/*
 * Lists sermons as numbered rows showing title, artist, formatted date and duration, reusing the
 * downloads row layout with its accept icon hidden. A tap stops any current playback through
 * CurrentPlaying and opens NowPlayingActivity with the tapped sermon as the "data" extra.
 */
package com.galvatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LandingData;
import com.galvatro.utils.CurrentPlaying;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SetTextI18n")
public class LocationFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Public and held by reference, so the owner can change it; rows read it both when bound and
     * when tapped.
     */
    public List<LandingData.SermonsData> items;
    List<String> timeList;

    public LocationFilterAdapter(List<LandingData.SermonsData> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_remove_downloads, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        LandingData.SermonsData data = items.get(position);


        // Numbers start at 1 for display, so the row at position 0 shows "1".
        itemHolder.tvNumber.setText(String.valueOf(position + 1));
        itemHolder.tvTitle.setText(data.title);
        try {
            // message_date must be yyyy-MM-dd. It is shown as weekday, month abbreviation, day and
            // year in the device locale. If parsing fails, the subtitle shows the artist alone.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(data.message_date);
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat formatter = new SimpleDateFormat("E, MMM dd, yyyy");
            // The first artist's name is the first line, so each sermon needs at least one artist,
            // whether or not the date parses.
            itemHolder.tvSubTitle.setText(data.artists.get(0).name + "\n" + formatter.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            itemHolder.tvSubTitle.setText(data.artists.get(0).name);
        }
        // audio_duration is expected as hh:mm:ss. For example "00:04:35" becomes "04:35", while
        // "01:04:35" keeps all three parts. A value that starts with "00" but has fewer than two
        // colons throws when the hour is dropped.
        String time = data.audio_duration;
        String[] time1 = time.split(":");

        // drop a zero hour part, showing only minutes and seconds
        if (time1[0].equals("00")) {
            time = time1[1] + ":" + time1[2];
        }

        itemHolder.tvDuration.setText(time);
        // The shared layout has an accept icon this list does not use, so it is hidden on every
        // bind, including for recycled rows.
        itemHolder.acceptImageView.setVisibility(View.GONE);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, NowPlayingActivity.class);
                CurrentPlaying.stopSimpleExoPlayer();
                // The sermon is looked up again at tap time, using the position captured when the
                // row was bound.
                i.putExtra("data", items.get(position));
                context.startActivity(i);
            }
        });


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the number, title, subtitle, duration and accept views of a row, found once when the
     * row is inflated.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber, tvTitle, tvSubTitle, tvDuration;
        ImageView acceptImageView;
        CardView cardView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);

            tvDuration = itemView.findViewById(R.id.tvDuration);
            acceptImageView = itemView.findViewById(R.id.acceptImageView);

        }
    }
}
