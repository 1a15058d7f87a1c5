/*
 * Shows a list of live streams as cards with a title and description, and opens NowPlayingActivity
 * for the tapped stream. The RecyclerView calls onCreateViewHolder to inflate a row, and
 * ItemViewHolder looks up its views once. onBindViewHolder then fills the texts and sets a click
 * listener on each bound row. The items list and context come from the constructor and are read on
 * every bind and click.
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

import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LiveData;
import com.galvatro.utils.CurrentPlaying;
import com.google.gson.Gson;

import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<LiveData.LiveStream> items;
    Context context;

    public RadioAdapter(List<LiveData.LiveStream> items, Context context) {
        this.items = items;
        this.context = context;
    }


    public int getItemCount() {
        return items.size();
    }

    /**
     * Defers to the base adapter, which gives every position the same type, so onCreateViewHolder
     * always inflates one layout.
     */
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_radio, viewGroup, false);
        return new ItemViewHolder(view);
    }


    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {

        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        LiveData.LiveStream data = items.get(position);

        holder.tvDesc.setText(data.description);
        holder.tvTitle.setText(data.title);

        // The listener captures the bound stream object rather than the position, so a tap sends
        // the item shown when the row was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NowPlayingActivity.class);
                // The instance is requested before the static stop call below, and its return
                // value is unused.
                CurrentPlaying.getInstance(context);
                CurrentPlaying.stopSimpleExoPlayer();
                Log.e("live", "onClick: "+new Gson().toJson(data) );
                // The stream travels under the "data" key; putExtra accepts it only as a
                // Serializable or Parcelable type.
                intent.putExtra("data", data);
                CurrentPlaying.isLiveStream = false;
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView img;
        TextView tvTitle,tvDesc;

        ItemViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            img = itemView.findViewById(R.id.img);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
        }
    }

}
