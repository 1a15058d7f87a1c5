/*
 * Lists a location's meetings, followed in sermon mode by plain message dates, using one card
 * layout with an image and a caption. Rows below meeting_dates.size() show a meeting, and later
 * rows index message_dates after subtracting that size. The public sermon flag sets both the row
 * count and which activity a tap opens, so it must be set before the list is laid out. A tap
 * starts an activity carrying the meeting id or the message date, a title and the fallback image.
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
import com.galvatro.gospeltrumpetapp.FilteredPreachingActivity;
import com.galvatro.gospeltrumpetapp.FilteredSingingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.Meeting;

import java.util.ArrayList;
import java.util.List;

public class MeetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Read by getItemCount and by every click, so a change after layout needs notifyDataSetChanged
     * before the row count follows it.
     */
    public boolean sermon;
    List<Meeting.MeetingData> meeting_dates;
    List<String> message_dates;
    /**
     * Fallback image, shown for message-date rows and for meetings without their own image, and
     * passed on as the "image" extra.
     */
    String imgUrl ;
    String location_id ;

    public MeetingAdapter(Context context, List<Meeting.MeetingData> meeting_dates,
                          List<String> message_dates, String image,
                          String location_id) {
        this.context = context;
        // Null lists become empty ones, so size() and the index arithmetic below never meet null.
        this.meeting_dates = meeting_dates != null ? meeting_dates : new ArrayList<>() ;
        this.message_dates = message_dates != null ? message_dates : new ArrayList<>() ;
        this.imgUrl = image;
        this.location_id = location_id;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_location, parent, false);
        return new ItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // Meetings come first, followed by message dates
        if(position <= meeting_dates.size() - 1) {
            // A meeting's own image is used only when it is non-null and non-empty; otherwise the
            // adapter-wide imgUrl is loaded.
            if (meeting_dates.get(position).image != null && !meeting_dates.get(position).image.isEmpty()) {
                Glide.with(context).load(meeting_dates.get(position).image).into(itemViewHolder.img);
            } else {
                Glide.with(context).load(imgUrl).into(itemViewHolder.img);
            }
            itemViewHolder.tvContent.setText(meeting_dates.get(position).title);
        } else{
            Glide.with(context).load(imgUrl).into(itemViewHolder.img);
            // Example: with 3 meetings and 2 message dates, position 4 reads message_dates[4 - 3],
            // which is message_dates[1].
            itemViewHolder.tvContent.setText(message_dates.get(position - meeting_dates.size()));
        }

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sermon taps open FilteredPreachingActivity. A meeting sends meeting_id and its
                // title, while a message date sends message_date and location_id and also serves
                // as the title.
                if (sermon) {
                    Intent intent = new Intent(context, FilteredPreachingActivity.class);
                    if(position <= meeting_dates.size() - 1) {
                        intent.putExtra("meeting_id", meeting_dates.get(position).id);
                        intent.putExtra("title", meeting_dates.get(position).title);
                    } else {
                        intent.putExtra("message_date", message_dates.get(position - meeting_dates.size()));
                        intent.putExtra("title", message_dates.get(position - meeting_dates.size()));
                        intent.putExtra("location_id", location_id);
                    }
                    intent.putExtra("image", imgUrl);
                    context.startActivity(intent);

                } else {
                    // Outside sermon mode getItemCount counts only meetings, so position here
                    // always indexes meeting_dates.
                    Intent intent = new Intent(context, FilteredSingingActivity.class);
                    intent.putExtra("meeting_id", meeting_dates.get(position).id);
                    intent.putExtra("title", meeting_dates.get(position).title);
                    intent.putExtra("image", imgUrl);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // Sermon mode appends the message dates after the meetings, so 3 meetings and 2 dates give
        // 5 rows; otherwise only the meetings are counted.
        if(sermon)
        return meeting_dates.size() + message_dates.size();
        else
            return meeting_dates.size();

    }

    /**
     * Caches the card, image and caption views from adapter_location, so binding does not search
     * the view tree again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        ImageView img;
        TextView tvContent;

        ItemViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardView);
            this.img = (ImageView) view.findViewById(R.id.img);
            this.tvContent = (TextView) view.findViewById(R.id.tvContent);
        }
    }

}
