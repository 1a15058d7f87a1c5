/*
 * Lists playlist names, and tapping one posts the held PlayListContent to that playlist through
 * RestClient. The hosting AddToPlaylistActivity closes once the server answers with status "1".
 * items and idList are parallel: the name at position i is shown, and the id at the same position
 * is sent. The constructor casts its context, so the adapter can only live in that activity.
 */
package com.galvatro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.AddToPlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.PlayListsContent;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddToPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Display names, in the same order as idList.
     */
    List<String> items;
    List<String> idList;
    AddToPlaylistActivity addToPlaylistActivity;
    /**
     * The entry being added. Its fields fill every request this adapter sends.
     */
    PlayListsContent.PlayListContent playListContent;

    Context context;

    public AddToPlaylistAdapter(List<String> items, Context context, List<String> idList,
                                PlayListsContent.PlayListContent playListContent) {
        this.items = items;
        this.context = context;
        this.idList = idList;
        this.playListContent = playListContent;
        // Any other context type throws ClassCastException here.
        addToPlaylistActivity = (AddToPlaylistActivity) context;
    }

    @Override
    public int getItemCount() {
        // The count comes from items alone, so idList needs at least as many entries.
        return items.size();

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_add_to_playlist, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final String item = items.get(i);

        itemHolder.titleTextView.setText(item);

        // The listener captures the bind position i and uses it at click time.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("playlist_id", idList.get(i));
                hashMap.put("cover_picture", playListContent.cover_picture);
                hashMap.put("artists", playListContent.artists);
                hashMap.put("title", playListContent.title);
                hashMap.put("url", playListContent.url);
                hashMap.put("audio_duration", playListContent.audio_duration);
                // Language comes from the static value in SharedPref, not from the item.
                hashMap.put("lang", SharedPref.lang);

                Log.e("hashmap", "== " + hashMap.toString());
                // The request is asynchronous. The row stays clickable, so repeated taps send
                // repeated requests.
                RestClient.get().apiAddPlayListItem(hashMap).enqueue(new Callback<PlayListsContent>() {
                    @Override
                    public void onResponse(Response<PlayListsContent> response, Retrofit retrofit) {
                        // Only a successful response with status "1" closes the screen. Any other
                        // status, or a failure, leaves it open with no message.
                        if (response.isSuccess() && response.body().getStatus().equals("1")) {
                            addToPlaylistActivity.finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }
        });
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the row views from adapter_add_to_playlist so binding does no lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        ImageView acceptImageView;
        CardView cardView;


        ItemViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardView);
            titleTextView = v.findViewById(R.id.titleTextView);
            acceptImageView = v.findViewById(R.id.acceptImageView);
        }
    }

}
