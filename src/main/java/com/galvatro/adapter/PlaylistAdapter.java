/*
 * Lists numbered tracks from one of two sources, both shown in the adapter_remove_downloads row. A
 * tap hands the item to the shared static CurrentPlaying state: it stops the running player, sets
 * the playing type and either the album index or the playlist entry, calls playWithType and
 * broadcasts "MP.START". A tap is refused with a toast when the "wifi" preference is on and WiFi
 * is not connected. For playlists, isEdit swaps the duration for delete controls, which drop the
 * entry from the local list, ask the server to delete it and refresh every row. Callers set
 * playlistContents, data and isEdit through the public fields.
 */
package com.galvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LandingData;
import com.galvatro.object.Meeting;
import com.galvatro.object.PlayListsContent;
import com.galvatro.utils.Constants;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Shows album tracks from items when type is 0, and playlistContents for any other type.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only when type is 0, and it must then be non-null because getItemCount calls size() on
     * it.
     */
    public List<LandingData.TrackData> items;
    Context context;
    List<String> timeList;
    int type;
    public List<PlayListsContent.PlayListContent> playlistContents = new ArrayList<>();
    /**
     * Album stored in CurrentPlaying.singingsData when an album track is tapped; the tapped
     * position becomes its current index.
     */
    public LandingData.SingingsData data;
    /**
     * Read at bind time, so after a change the rows must be rebound before they switch between
     * showing the duration and showing the delete controls.
     */
    public boolean isEdit;

        public PlaylistAdapter(List<LandingData.TrackData> items, Context context, int type) {
            this.items = items;
            this.timeList = new ArrayList<>();
            this.context = context;
            this.type = type;
        }

    @Override
    public int getItemCount() {

        if(type==0) {
            return items.size();
        } else {
            return playlistContents.size();
        }
    }

    /**
     * Every row reports the default view type, so one holder class serves both sources.
     */
    @Override public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_remove_downloads, parent, false);
        return new ItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        if(type==0) {

            LandingData.TrackData data = items.get(position);
            // Row numbers are one-based: position 0 shows "1".
            itemViewHolder.tvNumber.setText(String.valueOf(position + 1));
            itemViewHolder.tvTitle.setText(data.track_title);
            itemViewHolder.tvSubTitle.setText(data.location);
            itemViewHolder.acceptImageView.setVisibility(View.GONE);
            itemViewHolder.acceptLayout.setVisibility(View.GONE);
            String timeValue = data.audio_duration;

            // Drop a leading "00" hour part from the duration
            String[] parts = timeValue.split(":");
            // Example: "00:03:45" splits into three parts and becomes "03:45". "01:02:03" keeps
            // its hour, and "00:45", which has only two parts, is left unchanged.
            if(parts!=null && parts.length>0){
                if(parts[0].equals("00")){
                   if(parts.length>=3){
                       timeValue = parts[1]+":"+parts[2];
                   }

                }else{
                    timeValue = data.audio_duration;
                }
            }
            itemViewHolder.tvDuration.setText(timeValue);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
               // The WiFi-only preference blocks playback only when it is on and WiFi is down;
               // while it is off, taps always reach the player.
               if(SharedPref.with(context).getBoolean("wifi", false) &&
                   !    SharedPref.with(context).isWifiConnected())
                {
                    Toast.makeText(context, "You must be connected to WiFi.", Toast.LENGTH_SHORT).show();

                } else
                {

                    Log.e("i", "onClick: "+position );
                    Log.e("i", "onClick: "+CurrentPlaying.currentIndex );
                    String currentTitle = "";
                    if (CurrentPlaying.title==null){
                        currentTitle = "";
                    } else{
                        currentTitle = CurrentPlaying.title;
                    }

                    Log.e("i", "currentTitle: "+currentTitle );
                    Log.e("i", "track title : "+data.track_title);
                    // A tap on the track whose title equals CurrentPlaying.title does nothing, so
                    // the running track is not restarted. Titles decide the match here, not ids.
                    if(!data.track_title.equals(currentTitle)) {
                        // The old player is stopped first, and the album, index and type are
                        // assigned before playWithType(0) runs. The broadcast follows playback.
                        CurrentPlaying.stopSimpleExoPlayer();
                        CurrentPlaying.singingsData = PlaylistAdapter.this.data;
                        CurrentPlaying.currentIndex = position;
                        CurrentPlaying.PlayingType = Constants.Strings.Singing_album.toString();
                        CurrentPlaying.getInstance(context).playWithType(0);
                        Intent intent = new Intent();
                        intent.setAction("MP.START");
                        context.sendBroadcast(intent);
                    }
                }

                }
            });

        } else {
            PlayListsContent.PlayListContent data = playlistContents.get(position);
            Log.e("content@", "== "+new Gson().toJson(data));
            itemViewHolder.tvNumber.setText(String.valueOf(position + 1));
            itemViewHolder.tvTitle.setText(data.title);
            itemViewHolder.tvSubTitle.setVisibility(View.GONE);

            if(isEdit) {
                itemViewHolder.tvDuration.setVisibility(View.GONE);
                itemViewHolder.acceptImageView.setVisibility(View.VISIBLE);
                itemViewHolder.acceptLayout.setVisibility(View.VISIBLE);
            }else {
                itemViewHolder.tvDuration.setVisibility(View.VISIBLE);
                itemViewHolder.acceptImageView.setVisibility(View.GONE);
                itemViewHolder.acceptLayout.setVisibility(View.GONE);
            }

            itemViewHolder.tvDuration.setText(data.audio_duration);

            // The entry leaves the local list at once, and the server delete is queued without
            // waiting for it. Neither callback acts on the result.
            itemViewHolder.acceptImageView.setOnClickListener(v -> {

                playlistContents.remove(position);
                HashMap<String, String> params = new HashMap<>();
                params.put("playlist_content_id",data.id);
               RestClient.get().apiDeletePlaylistcontent(params).enqueue(new Callback<Meeting>() {
                   @Override
                   public void onResponse(Response<Meeting> response, Retrofit retrofit) {
                   }

                   @Override
                   public void onFailure(Throwable t) {

                   }
               });

                // notifyDataSetChanged rebinds every row, so the remaining entries get new
                // positions and numbers.
                notifyDataSetChanged();
            });

            // The surrounding layout starts the same delete as the icon, so a tap on either one
            // removes the entry.
            itemViewHolder.acceptLayout.setOnClickListener(v -> {

                playlistContents.remove(position);
                HashMap<String,String> params = new HashMap<>();
                params.put("playlist_content_id",data.id);
                RestClient.get().apiDeletePlaylistcontent(params).enqueue(new Callback<Meeting>() {
                    @Override
                    public void onResponse(Response<Meeting> response, Retrofit retrofit) {
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });

                notifyDataSetChanged();
            });

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(SharedPref.with(context).getBoolean("wifi", false) &&
                        !  SharedPref.with(context).isWifiConnected())
                    {
                        Toast.makeText(context, "You must be connected wifi.", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // Start playback unless this item is already the one playing
                        if (CurrentPlaying.getInstance(context).playData == null
                                || !data.id.equals(CurrentPlaying.getInstance(context).playData.id)){

                                // The current entry is matched by id on this path. The broadcast
                                // goes out before playData is assigned and playWithType(1) runs,
                                // which is the reverse of the album path.
                                CurrentPlaying.stopSimpleExoPlayer();
                                CurrentPlaying.getInstance(context);
                                CurrentPlaying.PlayingType = Constants.Strings.Playlist.toString();
                                Intent intent = new Intent();
                                intent.setAction("MP.START");
                                context.sendBroadcast(intent);

                                CurrentPlaying.getInstance(context).playData = data;
                                CurrentPlaying.getInstance(context).playWithType(1);

                        }
                    }
                }
            });

        }

    }



    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    public void callTask(List<LandingData.TrackData> tracks) {

        for(int i=0;i<tracks.size();i++) {

        }
    }

    /**
     * Caches the number, title, subtitle and duration texts and the two delete targets from
     * adapter_remove_downloads.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        TextView tvNumber, tvTitle, tvSubTitle, tvDuration;
        ImageView acceptImageView;
        LinearLayout acceptLayout;




        ItemViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardView);
            this.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
            this.tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            this.acceptImageView = (ImageView) view.findViewById(R.id.acceptImageView);
            this.acceptLayout = (LinearLayout) view.findViewById(R.id.acceptLayout);

        }




    }

}
