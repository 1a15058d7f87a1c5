/*
 * Shows a list of playlists as rows inflated from the library layout, each with its name and a
 * cover image loaded by Glide. Tapping a row starts PlaylistActivity with that playlist under the
 * "data" extra. The rows reuse LibraryAdapter's view holder, which supplies titleTextView and
 * coverImageView.
 */
package com.galvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.PlaylistsData;

import java.util.List;

/**
 * The user's playlists, name and cover in the library row layout. A tap opens the playlist.
 */
public class AllPlaylistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount then reports zero rows.
     */
    List<PlaylistsData.PlayList> items;
    Context context;

    public AllPlaylistsAdapter(List<PlaylistsData.PlayList> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_library, parent, false);
        return new LibraryAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates
        // LibraryAdapter.ItemViewHolder.
        LibraryAdapter.ItemViewHolder itemHolder = (LibraryAdapter.ItemViewHolder) holder;
        PlaylistsData.PlayList playList = items.get(position);
        itemHolder.titleTextView.setText(playList.playlist_name);
        Glide.with(context).load(playList.img).into(itemHolder.coverImageView);
        itemHolder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PlaylistActivity.class);
            intent.putExtra("data", playList);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data exists.
        return items == null ? 0 : items.size();
    }
}
