/*
 * Shows downloaded items. Each DownloadItem holds JSON in content, and its listing_type names one
 * of five LandingData types. Binding parses the JSON with Gson to fill title, description and
 * image. Clicking parses it again into the matching type, stops the current player and opens
 * NowPlayingActivity with the object, type "download" and the local file path as url. Singing
 * albums also carry current_index, which selects the track title and is passed on as "index".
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

import com.bumptech.glide.Glide;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.DownloadItem;
import com.galvatro.object.LandingData;
import com.galvatro.utils.CurrentPlaying;
import com.google.gson.Gson;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<DownloadItem> data;
    Context context;

    public DownloadAdapter(Context context, List<DownloadItem> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_preaching, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final DownloadItem item = data.get(i);

        // A fresh Gson is built on every bind.
        Gson gson = new Gson();
        // listing_type is matched ignoring case against "Sermon", "Podcast", "Sunday_School",
        // "Singing_Album" and "Track". Any other type binds no text or image but still gets the click handler.
        if (item.listing_type.equalsIgnoreCase("Sermon")) {

            // This local data shadows the adapter's list field for the rest of the branch.
            final LandingData.SermonsData data = gson.fromJson(item.content, LandingData.SermonsData.class);
            itemHolder.tvTitle.setText(data.title);
            itemHolder.tvDesc.setText(data.description);
            // Sermons take their image from the first artist, so artists must be non-empty.
            Glide.with(context).load(data.artists.get(0).image).into(itemHolder.img);

        } else if (item.listing_type.equalsIgnoreCase("Podcast")) {
            final LandingData.PodcastsData data = gson.fromJson(item.content, LandingData.PodcastsData.class);
            itemHolder.tvTitle.setText(data.title);
            // Podcasts and Sunday school items take their description from the first artist, while
            // sermons use their own description.
            itemHolder.tvDesc.setText(data.artists.get(0).description);
            Glide.with(context).load(data.artists.get(0).image).into(itemHolder.img);

        } else if (item.listing_type.equalsIgnoreCase("Sunday_School")) {
            final LandingData.SundaySchoolsData data = gson.fromJson(item.content, LandingData.SundaySchoolsData.class);
            itemHolder.tvTitle.setText(data.title);
            itemHolder.tvDesc.setText(data.artists.get(0).description);
            Glide.with(context).load(data.artists.get(0).image).into(itemHolder.img);


        } else if (item.listing_type.equalsIgnoreCase("Singing_Album")) {
            final LandingData.SingingsData data = gson.fromJson(item.content, LandingData.SingingsData.class);
            // current_index picks the track within the album and must be in range for tracks.
            itemHolder.tvTitle.setText(data.tracks.get(item.current_index).track_title);
            itemHolder.tvDesc.setText(data.description);
            // Albums show their own image rather than an artist's image.
            Glide.with(context).load(data.image).into(itemHolder.img);
        } else if (item.listing_type.equalsIgnoreCase("Track")) {
            final LandingData.TrackData data = gson.fromJson(item.content, LandingData.TrackData.class);
            itemHolder.tvTitle.setText(data.track_title);
            itemHolder.tvDesc.setText(data.album_title);
            Glide.with(context).load(data.cover_picture).into(itemHolder.img);
        }


        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NowPlayingActivity.class);
                // The player is stopped before launching, so the new screen starts with nothing
                // else playing.
                CurrentPlaying.stopSimpleExoPlayer();

                // The JSON is re-parsed because the listener captures only item, not the objects
                // built during binding.
                Gson gson = new Gson();
                // The same five types are handled. An unmatched type still starts the activity,
                // but without a "data" extra.
                if (item.listing_type.equalsIgnoreCase("Sermon")) {
                    intent.putExtra("data", gson.fromJson(item.content, LandingData.SermonsData.class));
                } else  if (item.listing_type.equalsIgnoreCase("Sunday_School")) {
                    intent.putExtra("data",  gson.fromJson(item.content, LandingData.SundaySchoolsData.class));
                } else  if (item.listing_type.equalsIgnoreCase("Podcast")) {
                    intent.putExtra("data",  gson.fromJson(item.content, LandingData.PodcastsData.class));
                } else  if (item.listing_type.equalsIgnoreCase("Singing_Album")) {
                    intent.putExtra("data",  gson.fromJson(item.content, LandingData.SingingsData.class));
                    // The track index is sent only for albums.
                    intent.putExtra("index", item.current_index);
                } else  if (item.listing_type.equalsIgnoreCase("Track")) {
                    intent.putExtra("data",  gson.fromJson(item.content, LandingData.TrackData.class));
                }

                // Every item gets these two extras whatever its listing_type, with the downloaded
                // file's path as "url".
                intent.putExtra("type", "download");
                intent.putExtra("url", item.path);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDesc;
        ImageView img;
        CardView cardView;


        ItemViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardView);
            img = v.findViewById(R.id.img);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvDesc = v.findViewById(R.id.tvDesc);
        }
    }
}
