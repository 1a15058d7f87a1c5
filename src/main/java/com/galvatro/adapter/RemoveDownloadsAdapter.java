/*
 * Lists saved downloads with a row number, title and duration, and lets the user delete one with
 * the accept icon. Each DownloadItem stores its details as a JSON string in content.
 * onBindViewHolder picks the model class from listing_type, parses the JSON with Gson and copies
 * its fields into the ItemViewHolder views. A delete goes to DatabaseHandler first and changes the
 * in-memory list only when the database reports success, which keeps the two in step. The list
 * passed to the constructor is the one mutated, so the caller sees removals too.
 */
package com.galvatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.DownloadItem;
import com.galvatro.object.LandingData;
import com.galvatro.utils.DatabaseHandler;
import com.google.gson.Gson;

import java.util.List;

public class RemoveDownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<DownloadItem> items;
    Context context;

    public RemoveDownloadsAdapter(List<DownloadItem> items, Context context) {
        this.items = items;
        this.context = context;
    }


    public int getItemCount() {
        return items.size();
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_remove_downloads, viewGroup, false);
        return new ItemViewHolder(view);
    }


    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {

        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final DownloadItem item = items.get(position);

        // Numbers are one-based and follow the current position, e.g. position 0 shows "1"; they
        // are recomputed only when a row is rebound.
        holder.numberTextView.setText(String.valueOf(position+1));

        // The subtitle is hidden on every row, yet each branch below still fills its text.
        holder.subtitleTextView.setVisibility(View.GONE);

        Gson gson = new Gson();

        // Matching ignores case, so "sermon" and "SERMON" both take this branch; a null
        // listing_type would throw here.
        if (item.listing_type.equalsIgnoreCase("Sermon")) {
            LandingData.SermonsData sermonsData = gson.fromJson(item.content, LandingData.SermonsData.class);
            Log.e("DownloadItem", "== " + gson.toJson(sermonsData));
            holder.titleTextView.setText(sermonsData.title);
            holder.subtitleTextView.setText(sermonsData.description);
            holder.tvDuration.setText(sermonsData.audio_duration);
            Log.e("onBindViewHolder: ", " Sermon duration= "+sermonsData.audio_duration );
        }
        else if (item.listing_type.equalsIgnoreCase("Sunday_School")) {
            LandingData.SundaySchoolsData sundaySchoolsData = gson.fromJson(item.content, LandingData.SundaySchoolsData.class);
            holder.titleTextView.setText(sundaySchoolsData.title);
            // Assumes at least one artist; an empty artists list throws IndexOutOfBoundsException
            // during binding.
            holder.subtitleTextView.setText(sundaySchoolsData.artists.get(0).description);
            holder.tvDuration.setText(sundaySchoolsData.audio_duration);
            Log.e("onBindViewHolder: ", "duration= "+sundaySchoolsData.audio_duration );
        }
        else if (item.listing_type.equalsIgnoreCase("Podcast")) {
            LandingData.PodcastsData podcastsData = gson.fromJson(item.content, LandingData.PodcastsData.class);
            holder.titleTextView.setText(podcastsData.title);
            holder.subtitleTextView.setText(podcastsData.artists.get(0).description);
            holder.tvDuration.setText(podcastsData.audio_duration);
            Log.e("onBindViewHolder: ", "duration= "+podcastsData.audio_duration );
        }
        else if (item.listing_type.equalsIgnoreCase("Singing_Album")) {
            LandingData.SingingsData singingsData = gson.fromJson(item.content, LandingData.SingingsData.class);
            // current_index selects one track from the stored album, e.g. 2 shows the third track;
            // it must lie within the tracks list.
            holder.titleTextView.setText(singingsData.tracks.get(item.current_index).track_title);
            holder.tvDuration.setText(singingsData.tracks.get(item.current_index).audio_duration);
            holder.subtitleTextView.setText(singingsData.description);
        }
        else if (item.listing_type.equalsIgnoreCase("Track")) {
            LandingData.TrackData trackData = gson.fromJson(item.content, LandingData.TrackData.class);
            holder.titleTextView.setText(trackData.track_title);
            holder.tvDuration.setText(trackData.audio_duration);
            holder.subtitleTextView.setText(trackData.album_title);
        }

        holder.acceptImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //remove from the database if success then remove from the list
                DatabaseHandler databaseHandler = new DatabaseHandler(context);
                // A DatabaseHandler is created on each tap; if deleteItem returns false, the list
                // and screen are left unchanged.
                if (databaseHandler.deleteItem(item)){
                    // remove(Object) drops the first element equal to item, so the list must
                    // support removal.
                    items.remove(item);
                    // A full refresh rather than a single-item notice, so every remaining row is
                    // rebound and its number shifts down, e.g. removing row 2 of 4 turns the old 3
                    // and 4 into 2 and 3.
                    notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView numberTextView,titleTextView,tvDuration,subtitleTextView;
        ImageView acceptImageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            numberTextView = itemView.findViewById(R.id.tvNumber);
            titleTextView = itemView.findViewById(R.id.tvTitle);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            subtitleTextView = itemView.findViewById(R.id.tvSubTitle);
            acceptImageView = itemView.findViewById(R.id.acceptImageView);
        }
    }

}
