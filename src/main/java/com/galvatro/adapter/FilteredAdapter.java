/*
 * Shows a numbered list of sermons with location, formatted date and shortened duration. It reuses
 * the adapter_remove_downloads layout with its accept icon hidden. Tapping a row stops the current
 * player and opens NowPlayingActivity with that sermon as "data".
 */
package com.galvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FilteredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<LandingData.SermonsData> data;
    List<String> timeList;

    Context context;

    public FilteredAdapter(Context context, List<LandingData.SermonsData> data) {
        this.context = context;
        this.data = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_remove_downloads, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The local data shadows the list field, which is reached through FilteredAdapter.this.
        final LandingData.SermonsData data = FilteredAdapter.this.data.get(position);
        // Numbers are 1-based: position 0 shows "1".
        itemHolder.tvNumber.setText(String.valueOf(position + 1));
        itemHolder.tvTitle.setText(data.title);


        try {
            // message_date must be yyyy-MM-dd and is shown as full weekday, short month, day and
            // year under the first location. If parsing fails, the subtitle keeps whatever text
            // the recycled view had.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = sdf.parse(data.message_date);
            SimpleDateFormat pref = new SimpleDateFormat("EEEE, MMM dd, yyyy");
            itemHolder.tvSubTitle.setText(data.locations.get(0).name + "\n" + pref.format(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String audio_duration = "";

        // Splits an HH:mm:ss duration. A "00" hour is dropped, so "00:45:12" shows "45:12", while
        // "01:05:00" stays as is. A "00" first part needs at least three parts.
        String[] parts = data.audio_duration.split(":");
        if (parts[0].equals("00")) {
            audio_duration = parts[1] + ":" + parts[2];
        } else {
            audio_duration = data.audio_duration;
        }

        itemHolder.tvDuration.setText(audio_duration);
        // The shared layout's accept icon has no use in this list.
        itemHolder.acceptImageView.setVisibility(View.GONE);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, NowPlayingActivity.class);
                CurrentPlaying.stopSimpleExoPlayer();
                // The sermon is read from the list at click time, using the position captured at
                // bind.
                intent.putExtra("data", FilteredAdapter.this.data.get(position));
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvSubTitle, tvDuration, tvNumber;
        CardView cardView;
        ImageView acceptImageView;

        ItemViewHolder(View v) {
            super(v);
            acceptImageView = v.findViewById(R.id.acceptImageView);
            cardView = v.findViewById(R.id.cardView);
            tvNumber = v.findViewById(R.id.tvNumber);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvSubTitle = v.findViewById(R.id.tvSubTitle);
            tvDuration = v.findViewById(R.id.tvDuration);
        }
    }
}
