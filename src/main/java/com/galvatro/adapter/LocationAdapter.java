/*
 * Shows a list of either members or locations, each row with an image and a name, chosen by the
 * int type. Each constructor fills only the list its type reads, and the same type check in
 * getItemCount and onBindViewHolder keeps the other list from being touched. Member rows pass the
 * whole member object on a tap. Location rows pass plain extras together with the public sermon
 * flag.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvatro.gospeltrumpetapp.FilteredPreachingActivity1;
import com.galvatro.gospeltrumpetapp.MeetingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LocationsData;
import com.galvatro.object.MembersData;

import java.util.ArrayList;
import java.util.List;

/**
 * With type 0 the rows are members from `items`, and a tap opens the filtered preaching screen.
 * Any other type shows `locations`, and a tap opens the meeting screen.
 */
public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    int type;
    List<MembersData.MemberData> items;
    List<LocationsData.LocationData> locations;
    /**
     * Public, and read when a location row is tapped rather than when it is bound, so a change
     * takes effect on the next tap without rebinding.
     */
    public boolean sermon;

    /**
     * Starts with an empty location list, so the count is 0 until setLocations is called. `items`
     * stays unset, so this constructor fits only a non-zero type.
     */
    public LocationAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        locations = new ArrayList<>();
    }

    /**
     * Swaps the list reference without notifying the RecyclerView; the caller must call
     * notifyDataSetChanged or a similar method for the new rows to appear.
     */
    public void setLocations(List<LocationsData.LocationData> locations) {
        this.locations = locations;
    }

    /**
     * Leaves `locations` unset, so this constructor fits only type 0.
     */
    public LocationAdapter(List<MembersData.MemberData> items, Context context, int type) {
        this.items = items;
        this.context = context;
        this.type = type;

    }

    @Override
    public int getItemCount() {
        // A type 0 adapter built with the location constructor, or any other type built with the
        // member constructor, reads a null list here and throws.
        if (type == 0) {
            return items.size();
        } else {
            return locations.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_location, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        if (type == 0) {
            // The member object is captured by the listener and sent whole as the "data" extra, so
            // its class must be Serializable or Parcelable.
            MembersData.MemberData data = items.get(position);

            // A placeholder icon shows while the member image loads and stays if loading fails.
            Glide.with(context).load(data.image).placeholder(R.drawable.icon_radio_character).into(itemHolder.img);
            itemHolder.tvContent.setText(data.name);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FilteredPreachingActivity1.class);
                    intent.putExtra("data", data);
                    context.startActivity(intent);
                }
            });

        } else {
            LocationsData.LocationData data = locations.get(position);

            // Location images are loaded as a bitmap, with the same placeholder as member rows.
            Glide.with(context).asBitmap().load(data.image).placeholder(R.drawable.icon_radio_character).into(itemHolder.img);
            itemHolder.tvContent.setText(data.name);

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MeetingActivity.class);
                    // MeetingActivity gets the location's id, image and name as separate extras
                    // rather than the location object.
                    intent.putExtra("id",data.id);
                    intent.putExtra("image",data.image);
                    intent.putExtra("sermon",sermon);
                    intent.putExtra("title",data.name);
                    context.startActivity(intent);
                }
            });

        }

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the image and text views of a row, found once when the row is inflated.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        ImageView img;
        CardView cardView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            img = itemView.findViewById(R.id.img);
            tvContent = itemView.findViewById(R.id.tvContent);

        }
    }


}
