/*
 * Shows search results of mixed kinds in one list and opens the matching screen when one is
 * tapped. Each SearchItem carries a type string and one filled data object. onBindViewHolder uses
 * the type to choose which object supplies the title and second line, and which activity the click
 * starts. Sermons, Sunday school lessons, podcasts and tracks stop the current player and open
 * NowPlayingActivity, while singing albums open PlaylistActivity without stopping playback. A type
 * that matches none of the five strings gets no text and no listener from this call.
 */
package com.galvatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LandingData;
import com.galvatro.utils.CurrentPlaying;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<LandingData.SearchItem> list;

    public SearchAdapter(Context context, List<LandingData.SearchItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Holds the two text views, looked up once when the row is created, so binding does no view
     * searches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvArtist;

        ItemViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvArtist = view.findViewById(R.id.tvArtist);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_adapter, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final LandingData.SearchItem item = list.get(position);

        // Type names are compared exactly and case-sensitively, and the data object for the
        // matched type must be non-null.
        if (item.type.equals("sermon")){
            itemViewHolder.tvTitle.setText(item.sermonsData.title);

            // Two or more artists show the first two joined by " & ", e.g. names A and B give "A &
            // B"; any further artists are left out.
            if (item.sermonsData.artists.size() >= 2){
                String str1 = item.sermonsData.artists.get(0).name;
                String str2 = item.sermonsData.artists.get(1).name;
                String artist = str1 + " & " + str2;
                itemViewHolder.tvArtist.setText(artist);
            }else {
                // With fewer than two artists the first is shown, so an empty list throws
                // IndexOutOfBoundsException.
                itemViewHolder.tvArtist.setText(item.sermonsData.artists.get(0).name);
            }

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NowPlayingActivity.class);
                    // Playback is stopped before the new activity starts; the intent carries the
                    // sermon under the "data" key.
                    CurrentPlaying.stopSimpleExoPlayer();
                    intent.putExtra("data", item.sermonsData);
                    context.startActivity(intent);
                }
            });
        }else if (item.type.equals("singing")){

            itemViewHolder.tvTitle.setText(item.singingsData.title);
            itemViewHolder.tvArtist.setText(item.singingsData.artists.get(0).name);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other branches, this one leaves the current player running before
                    // starting PlaylistActivity.
                    Intent intent = new Intent(context, PlaylistActivity.class);
                    intent.putExtra("data",item.singingsData);
                    context.startActivity(intent);
                }
            });
        }else if (item.type.equals("sunday_school")) {
            itemViewHolder.tvTitle.setText(item.sundaySchoolsData.title);
            itemViewHolder.tvArtist.setText(item.sundaySchoolsData.artists.get(0).name);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NowPlayingActivity.class);
                    CurrentPlaying.stopSimpleExoPlayer();
                    intent.putExtra("data", item.sundaySchoolsData);
                    context.startActivity(intent);
                }
            });
        }else if (item.type.equals("podcast")) {
            itemViewHolder.tvTitle.setText(item.podcastsData.title);
            itemViewHolder.tvArtist.setText(item.podcastsData.artists.get(0).name);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NowPlayingActivity.class);
                    CurrentPlaying.stopSimpleExoPlayer();
                    intent.putExtra("data", item.podcastsData);
                    context.startActivity(intent);
                }
            });
        }else if (item.type.equals("track")){
            itemViewHolder.tvTitle.setText(item.trackData.track_title);
            // Tracks show their album title in the artist view instead of an artist name.
            itemViewHolder.tvArtist.setText(item.trackData.album_title);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NowPlayingActivity.class);
                    CurrentPlaying.stopSimpleExoPlayer();
                    intent.putExtra("data", item.trackData);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every result, including any whose type matches no branch in onBindViewHolder.
        return list.size();
    }
}
