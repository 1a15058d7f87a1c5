/*
 * Shows one meeting's singing albums as numbered rows, with title and description, using the
 * downloads-removal row layout. Tapping a row starts PlaylistActivity with that singing under the
 * "data" extra. The row's accept icon is hidden on every bind because this list offers nothing to
 * accept.
 */
package com.galvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LandingData;

import java.util.List;

/**
 * Numbered list of one meeting's singing albums. A tap opens the album.
 */
public class FilteredSingingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<LandingData.SingingsData> data;

    public FilteredSingingAdapter(Context context, List<LandingData.SingingsData> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_remove_downloads, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        LandingData.SingingsData singing = data.get(position);
        // Numbers count from one, so position 0 shows "1" and position 4 shows "5".
        itemHolder.tvNumber.setText(String.valueOf(position + 1));
        itemHolder.tvTitle.setText(singing.title);
        itemHolder.tvSubTitle.setText(singing.description);
        // Set on every bind, not once, so a recycled row never shows the icon.
        itemHolder.acceptImageView.setVisibility(View.GONE);
        itemHolder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PlaylistActivity.class);
            // Uses the same "data" key that AllPlaylistsAdapter uses for a playlist.
            intent.putExtra("data", singing);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null here; unlike AllPlaylistsAdapter, there is no null guard.
        return data.size();
    }

    /**
     * Looks up the four row views once, when the row is inflated, so binding only sets their
     * contents.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSubTitle, tvNumber;
        ImageView acceptImageView;

        ItemViewHolder(View v) {
            super(v);
            acceptImageView = v.findViewById(R.id.acceptImageView);
            tvNumber = v.findViewById(R.id.tvNumber);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvSubTitle = v.findViewById(R.id.tvSubTitle);
        }
    }
}
