/*
 * Shows one category of library content in a RecyclerView, picked by the TYPE given at
 * construction: sermons, teachings, featured items, podcasts, singings or playlists. The owner
 * fills the matching public list, and getItemCount, onBindViewHolder and the click handler switch
 * on the same type, so only that list is read. Each row gets a title and a cover image loaded with
 * Glide. A tap opens NowPlayingActivity for playable items, or PlaylistActivity for singings,
 * playlists and featured singing albums. Before a player opens, the click handler usually checks
 * the shared CurrentPlaying singleton: if the same item is already playing it passes a "playing"
 * flag, otherwise it stops the current player.
 */
package com.galvatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvatro.fragement.LibraryFragement;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LandingData;
import com.galvatro.object.LiveData;
import com.galvatro.object.PlaylistsData;
import com.galvatro.utils.Constants;
import com.galvatro.utils.CurrentPlaying;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for Glide loads and to start activities from row taps, so it should be an Activity
     * context unless the intents add FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;

    /**
     * The lists are public so the owner can fill or replace the one for this adapter's type; the
     * lists for other types stay empty and are never read.
     */
    public List<LandingData.FeaturedData> featuredDataList = new ArrayList<>();
    public List<LandingData.SermonsData> sermonsDataList = new ArrayList<>();
    public List<LandingData.SundaySchoolsData> sundaySchoolsDataList = new ArrayList<>();
    public List<LandingData.SingingsData> singingsDataList = new ArrayList<>();
    public List<LandingData.PodcastsData> podcastsDataList = new ArrayList<>();
    public List<PlaylistsData.PlayList> playerDataList = new ArrayList<>();
    LibraryFragement libraryFragement;
    /**
     * Set only in the constructor; it decides which list every count, bind and tap reads.
     */
    Constants.TYPE type;
    List<Object> items;


    /**
     * The lists start empty, so the adapter shows no rows until the owner fills the list for this
     * type and notifies the adapter.
     */
    public LibraryAdapter(Context context, LibraryFragement libraryFragement, Constants.TYPE type) {
        this.context = context;
        this.libraryFragement = libraryFragement;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // Counts only the list for the current type; a type with no case here returns 0, so no
        // rows are shown.
        switch (type) {

            case SERMON:
                return sermonsDataList.size();
            case TEACHING:
                return sundaySchoolsDataList.size();
            case FEATURE:
                return featuredDataList.size();
            case PODCAST:
                return podcastsDataList.size();
            case SINGING:
                return singingsDataList.size();
            case PLAYLIST:
                return playerDataList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every type shares one row layout, so viewType is not used.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_library, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        String title = "";
        String image = "";

        // Picks the title and image from the list for the current type. Sermons and teachings take
        // the image of their first artist, so each such item needs a non-empty artists list or
        // get(0) throws.
        switch (type) {

            case SERMON:
                title = sermonsDataList.get(position).title;
                image = sermonsDataList.get(position).artists.get(0).image;
                break;
            case TEACHING:
                title = sundaySchoolsDataList.get(position).title;
                image = sundaySchoolsDataList.get(position).artists.get(0).image;
                break;
            case FEATURE:
                title = featuredDataList.get(position).title;
                image = featuredDataList.get(position).image;
                // fall back to the artist's image when the featured item has none
                if (image == null || image.isEmpty()) {
                    image = featuredDataList.get(position).artists.get(0).image;
                }
                break;
            case PODCAST:
                // Podcasts and singings use their own image field, with no artist fallback.
                title = podcastsDataList.get(position).title;
                image = podcastsDataList.get(position).image;
                break;
            case SINGING:
                title = singingsDataList.get(position).title;
                image = singingsDataList.get(position).image;
                break;
            case PLAYLIST:
                // Playlists use their own field names, playlist_name and img.
                title = playerDataList.get(position).playlist_name;
                image = playerDataList.get(position).img;
                break;
        }


        itemHolder.titleTextView.setText(title);
        // Glide loads the image into the cover view in the background, tied to the adapter's
        // context.
        Glide.with(context).load(image).into(itemHolder.coverImageView);

        // The listener is set again on every bind, replacing the one from the row's previous item,
        // and it reads the list entry at the bound position only when tapped.
        itemHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type) {
                    case SERMON:
                        Intent i = new Intent(context, NowPlayingActivity.class);
                        // When the player is playing, its type is Sermon (ignoring case) and its
                        // sermon id equals this row's id, the activity gets playing=true and
                        // playback keeps running; in any other case the current playback is
                        // stopped before the new item opens.
                        if (CurrentPlaying.getInstance(context).isPlaying() && CurrentPlaying.getInstance(context).PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString()) && CurrentPlaying.getInstance(context).sermonsData.id.equals(sermonsDataList.get(position).id)) {
                            i.putExtra("playing", true);
                        } else {
                            CurrentPlaying.stopSimpleExoPlayer();
                        }
                        LandingData.SermonsData data = sermonsDataList.get(position);
                        Log.e("sermonsDataList", "== " + new Gson().toJson(data));

                        // The item goes in as the "data" extra, so its class must be Serializable
                        // or Parcelable for putExtra to accept it.
                        i.putExtra("data", sermonsDataList.get(position));
                        context.startActivity(i);
                        break;
                    case TEACHING:
                        Intent i1 = new Intent(context, NowPlayingActivity.class);
                        // Same check as the sermon case, but against the Sunday_School type and
                        // the id of the sunday school item that is playing.
                        if (CurrentPlaying.getInstance(context).isPlaying() && CurrentPlaying.getInstance(context).PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString()) && CurrentPlaying.getInstance(context).sundaySchoolsData.id.equals(sundaySchoolsDataList.get(position).id)) {
                            i1.putExtra("playing", true);
                        } else {
                            CurrentPlaying.stopSimpleExoPlayer();
                        }
                        LandingData.SundaySchoolsData data1 = sundaySchoolsDataList.get(position);
                        Log.e("sundayschoolsDataList", "== " + new Gson().toJson(data1));
                        i1.putExtra("data", sundaySchoolsDataList.get(position));
                        context.startActivity(i1);
                        break;
                    case FEATURE:
                        LandingData.FeaturedData featuredData = featuredDataList.get(position);
                        Log.e("FeaturedData", "== " + new Gson().toJson(featuredData));
                        // Featured rows mix content kinds, so listing_type, compared ignoring
                        // case, chooses the route. Live streams and online radio become a
                        // LiveStream and stop current playback with no check for a matching item.
                        if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) || featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                            // Each branch casts the result of Constants.convert to the class for
                            // its listing type; the cast throws ClassCastException if convert
                            // returns another class.
                            LiveData.LiveStream liveStream = (LiveData.LiveStream) Constants.convert(featuredData);
                            Intent intent = new Intent(context, NowPlayingActivity.class);
                            CurrentPlaying.stopSimpleExoPlayer();
                            intent.putExtra("data", liveStream);
                            context.startActivity(intent);

                        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Sermon.toString())) {
                            // Once converted, a featured sermon is checked against the playing
                            // item exactly like a row from the sermon list.
                            LandingData.SermonsData sermonsData = (LandingData.SermonsData) Constants.convert(featuredData);
                            Intent i2 = new Intent(context, NowPlayingActivity.class);
                            if (CurrentPlaying.getInstance(context).isPlaying() && CurrentPlaying.getInstance(context).PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString()) && CurrentPlaying.getInstance(context).sermonsData.id.equals(sermonsData.id)) {
                                i2.putExtra("playing", true);
                            } else {
                                CurrentPlaying.stopSimpleExoPlayer();
                            }
                            i2.putExtra("data", sermonsData);
                            context.startActivity(i2);

                        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Sunday_School.toString())) {
                            LandingData.SundaySchoolsData sundaySchoolsData = (LandingData.SundaySchoolsData) Constants.convert(featuredData);
                            Intent i3 = new Intent(context, NowPlayingActivity.class);
                            if (CurrentPlaying.getInstance(context).isPlaying() && CurrentPlaying.getInstance(context).PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString()) && CurrentPlaying.getInstance(context).sundaySchoolsData.id.equals(sundaySchoolsData.id)) {
                                i3.putExtra("playing", true);
                            } else {
                                CurrentPlaying.stopSimpleExoPlayer();
                            }
                            i3.putExtra("data", sundaySchoolsData);
                            context.startActivity(i3);
                        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Podcast.toString())) {
                            // Featured podcasts follow the podcast-list check, comparing against
                            // the id of the podcast that is playing.
                            LandingData.PodcastsData podcastsData = (LandingData.PodcastsData) Constants.convert(featuredData);
                            Intent i3 = new Intent(context, NowPlayingActivity.class);
                            if (CurrentPlaying.getInstance(context).isPlaying() && CurrentPlaying.getInstance(context).PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString()) && CurrentPlaying.getInstance(context).podcastsData.id.equals(podcastsData.id)) {
                                i3.putExtra("playing", true);
                            } else {
                                CurrentPlaying.stopSimpleExoPlayer();
                            }
                            i3.putExtra("data", podcastsData);
                            context.startActivity(i3);


                        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
                            // Singing albums open the playlist screen and leave current playback
                            // running. A listing_type that matches no branch does nothing on tap.
                            LandingData.SingingsData singingData = (LandingData.SingingsData) Constants.convert(featuredData);
                            Intent i3 = new Intent(context, PlaylistActivity.class);
                            i3.putExtra("data", singingData);
                            context.startActivity(i3);
                        }
                        break;
                    case PODCAST:
                        Intent i3 = new Intent(context, NowPlayingActivity.class);
                        if (CurrentPlaying.getInstance(context).isPlaying() && CurrentPlaying.getInstance(context).PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString()) && CurrentPlaying.getInstance(context).podcastsData.id.equals(podcastsDataList.get(position).id)) {
                            i3.putExtra("playing", true);
                        } else {
                            CurrentPlaying.stopSimpleExoPlayer();
                        }
                        i3.putExtra("data", podcastsDataList.get(position));
                        context.startActivity(i3);
                        break;
                    case SINGING:

                        // Singings and playlists open PlaylistActivity without touching the
                        // player. Both use the "data" extra, so that activity receives either a
                        // SingingsData or a PlayList.
                        Intent i4 = new Intent(context, PlaylistActivity.class);
                        i4.putExtra("data", singingsDataList.get(position));
                        context.startActivity(i4);
                        break;
                    case PLAYLIST:
                        Intent i5 = new Intent(context, PlaylistActivity.class);
                        i5.putExtra("data", playerDataList.get(position));
                        context.startActivity(i5);
                        break;
                }
            }
        });

    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holds the card, title and cover views of one row, looked up once when the row is inflated so
     * that binds do not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        ImageView coverImageView;
        CardView cardView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            coverImageView = itemView.findViewById(R.id.coverImageView);
        }
    }


}
