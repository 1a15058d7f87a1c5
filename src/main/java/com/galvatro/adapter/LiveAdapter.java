/*
 * Lists live streams from a list given at construction, showing each stream's image, title and
 * country. A tap stops any current playback through the CurrentPlaying singleton, marks the shared
 * state as a live stream and opens NowPlayingActivity with the stream as the "data" extra.
 */
package com.galvatro.adapter;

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
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LiveData;
import com.galvatro.utils.CurrentPlaying;
import com.google.gson.Gson;

import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list appear once the adapter is
     * notified.
     */
    List<LiveData.LiveStream> items;

    public LiveAdapter(List<LiveData.LiveStream> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_live, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The click listener below captures this stream object, so a tap sends the item that was
        // bound rather than looking the list up again.
        LiveData.LiveStream data = items.get(position);

        Glide.with(context).load(data.image).into(itemHolder.img);
        itemHolder.tvTitle.setText(data.title);
        itemHolder.tvLocation.setText(data.country);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NowPlayingActivity.class);
                CurrentPlaying.getInstance(context);
                CurrentPlaying.stopSimpleExoPlayer();
                Log.e("live stream", "== " + new Gson().toJson(data));
                intent.putExtra("data", data);
                // Set before startActivity, so the static flag is already true when the new
                // activity is created.
                CurrentPlaying.isLiveStream = true;
                context.startActivity(intent);
            }
        });


    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the row's views once per inflated row so binds reuse them.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView img;
        TextView tvTitle, tvLocation;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            img = itemView.findViewById(R.id.img);
        }
    }

}
