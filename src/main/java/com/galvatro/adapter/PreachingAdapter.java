/*
 * Drives several landing-screen lists with one adapter, and headerType chooses which list is read,
 * how many rows there are and whether a header row leads. Only type 1 and values outside 0, 1, 3
 * and 4 report a header view type at position 0, so their data rows read one index back, while
 * types 0, 3 and 4 map positions directly. Each data row shows an image, a title and a
 * description. A tap opens NowPlayingActivity with the item after stopping the shared player, or
 * opens PlaylistActivity for singings. Header rows link to LocationsActivity with a sermon flag
 * and to MembersActivity with a member type.
 */
package com.galvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvatro.gospeltrumpetapp.LocationsActivity;
import com.galvatro.gospeltrumpetapp.MembersActivity;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LandingData;
import com.galvatro.utils.CurrentPlaying;

import java.util.List;

/**
 * headerType selects the data. 0 is podcasts without a header. 1 is sermons (items) with a
 * preaching header at position 0. 3 is sermons without a header. 4 is Sunday schools. Any other
 * value is singings with a singing header.
 */
public class PreachingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The default item view type is 0, so 1 marks header rows apart from data rows.
     */
    private final static int HEADER_VIEW = 1;
    /**
     * The constructor sets only items. podcasts, singings and sundaySchools must be assigned before
     * layout for the types that read them.
     */
    public List<LandingData.PodcastsData> podcasts;
    /**
     * Sermons, read by types 1 and 3; type 1 places them after its header.
     */
    public List<LandingData.SermonsData> items;
    public List<LandingData.SundaySchoolsData> sundaySchools;
    public List<LandingData.SingingsData> singings;
    Context context;
    /**
     * Fixed at construction; every count, view-type and binding decision branches on it.
     */
    int headerType;

    public PreachingAdapter(List<LandingData.SermonsData> items, Context context, int type) {
        this.items = items;
        this.context = context;
        this.headerType = type;

    }

    @Override
    public int getItemCount() {

        // Types 0, 3 and 4 count exactly their own list, while type 1 and the singing default add
        // one row for the header. The list for the chosen type must be non-null here.
        if (headerType == 0) {
            return podcasts.size();
        } else if (headerType == 1) {
            // With no sermons the list still shows its header alone; otherwise it shows one header
            // plus every sermon, so 4 sermons give 5 rows.
            if(items.size()==0)
            return 1;
            else
            return items.size() + 1;
        }else if (headerType == 3) {
            return items.size() ;
        }else if (headerType == 4) {
            return sundaySchools.size() ;
        } else
            return singings.size() + 1;

    }

    @Override
    public int getItemViewType(int position) {

        // Types 0, 3 and 4 never get a header view type, so their position 0 is an ordinary data
        // row.
        if (headerType == 0 || headerType == 3 || headerType == 4) {
            return super.getItemViewType(position);
        } else if (position == 0) {
            return HEADER_VIEW;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the preaching header, type 4 the teaching header, and any other type that
        // reaches this branch gets the singing header.
        if (viewType == HEADER_VIEW) {
            if(headerType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_preaching_header, parent, false);
                return new PreachingHeaderViewHolder(view);
            } else if(headerType == 4) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_teaching_header, parent, false);
                return new SundaySchoolsHeaderViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_singing_header, parent, false);
            return new SingingHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_preaching, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Any exception during binding is caught and discarded. The row keeps whatever was set
        // before the throw, and the list does not crash.
        try {
        // Data rows are told apart by holder class, not by position, so the header-versus-data
        // split is decided only in getItemViewType.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            String image = "";
            String title = "";
            String desc = "";

            if (headerType == 1 || headerType == 3) {
                // Type 1 shifts by one for its header and type 3 does not. At position 2, type 1
                // reads items[1] and type 3 reads items[2].
                LandingData.SermonsData data = items.get(headerType == 3 ? position : position-1);
                // The first artist supplies the image. If the artist list is empty, get(0) throws,
                // and the catch below skips the rest of this row, including its click listener.
                image = data.artists.get(0).image;
                title = data.title;
                // Example: artists named A and B give "A & B"; a third artist is not shown.
                if (data.artists.size() >= 2)
                    desc = data.artists.get(0).name + " & " + data.artists.get(1).name;
                else
                    desc = data.artists.get(0).name;


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, NowPlayingActivity.class);
                        // The shared player is stopped before NowPlayingActivity opens. The "data"
                        // extra is read again from the list at tap time, so it reflects the list
                        // as it stands then.
                        CurrentPlaying.stopSimpleExoPlayer();
                        intent.putExtra("data", items.get(headerType == 3 ? position : position-1));
                        context.startActivity(intent);


                    }
                });
            }else if (headerType == 4) {
                // headerType is always 4 inside this branch, so the index equals position.
                LandingData.SundaySchoolsData data = sundaySchools.get(headerType == 4 ? position : position-1);
                image = data.artists.get(0).image;
                title = data.title;
                if (data.artists.size() >= 2)
                    desc = data.artists.get(0).name + " & " + data.artists.get(1).name;
                else
                    desc = data.artists.get(0).name;


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, NowPlayingActivity.class);
                        CurrentPlaying.stopSimpleExoPlayer();
                        intent.putExtra("data", sundaySchools.get(headerType == 4 ? position : position-1));
                        context.startActivity(intent);


                    }
                });
            } else if (headerType == 0) {
                // Podcasts use their own image and title and set no description, so desc stays
                // empty.
                LandingData.PodcastsData data = podcasts.get(position);
                image = data.image;
                title = data.title;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, NowPlayingActivity.class);
                        CurrentPlaying.stopSimpleExoPlayer();
                        intent.putExtra("data", podcasts.get(position));
                        context.startActivity(intent);


                    }
                });
            } else {
                // Singing rows are offset by the header: position 1 reads singings[0]. A tap opens
                // PlaylistActivity without stopping playback.
                LandingData.SingingsData data = singings.get(position - 1);
                image = data.image;
                title = data.title;
                // Singings supply image, title and description directly, without going through
                // artists.
                desc = data.description;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, PlaylistActivity.class);
                        // Unlike the other branches, this passes the item captured at bind time
                        // rather than reading the list again on tap, and it leaves the player
                        // running.
                        intent.putExtra("data", data);
                        context.startActivity(intent);


                    }
                });
            }

            // Each branch only fills the three strings, and they are applied to the views here for
            // every data type.
            Glide.with(context).load(image).into(itemViewHolder.img);
            itemViewHolder.tvTitle.setText(title);
            itemViewHolder.tvDesc.setText(desc);
        } else if (holder instanceof PreachingHeaderViewHolder) {
            PreachingHeaderViewHolder headerViewHolder = (PreachingHeaderViewHolder) holder;
            // The preaching header has three tiles: locations opened in sermon mode, and members
            // of type "Apostles" or "Ordained Ministers".
            headerViewHolder.viewLocationsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, LocationsActivity.class);
                    intent.putExtra("sermon", true);
                    context.startActivity(intent);
                }
            });
            headerViewHolder.viewApostlesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, MembersActivity.class);
                    intent.putExtra("TYPE", "Apostles");
                    context.startActivity(intent);
                }
            });
            headerViewHolder.viewOrdainedMinistersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, MembersActivity.class);
                    intent.putExtra("TYPE", "Ordained Ministers");
                    context.startActivity(intent);
                }
            });

        } else if (holder instanceof SundaySchoolsHeaderViewHolder) {
            SundaySchoolsHeaderViewHolder headerViewHolder = (SundaySchoolsHeaderViewHolder) holder;
            // The teaching header sends the same activities and extras as the preaching header.
            headerViewHolder.viewLocationsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LocationsActivity.class);
                    intent.putExtra("sermon", true);
                    context.startActivity(intent);
                }
            });
            headerViewHolder.viewApostlesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MembersActivity.class);
                    intent.putExtra("TYPE", "Apostles");
                    context.startActivity(intent);
                }
            });
            headerViewHolder.viewOrdainedMinistersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MembersActivity.class);
                    intent.putExtra("TYPE", "Ordained Ministers");
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof SingingHeaderViewHolder) {
            SingingHeaderViewHolder singingHeaderViewHolder = (SingingHeaderViewHolder) holder;
            // The singing header has only a locations tile, opened with sermon set to false.
            singingHeaderViewHolder.viewLocationsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, LocationsActivity.class);
                    intent.putExtra("sermon", false);
                    context.startActivity(intent);
                }
            });
        }
        } catch (Exception ignored) {}

    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

    }


    /**
     * One row holder for adapter_preaching, shared by every data type.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView img;
        TextView tvTitle, tvDesc;

        ItemViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardView);
            this.img = (ImageView) view.findViewById(R.id.img);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        }
    }

    /**
     * Holds the three tile frames of the preaching header, looked up by id when the header is
     * created.
     */
    public static class PreachingHeaderViewHolder extends RecyclerView.ViewHolder {
        FrameLayout viewApostlesLayout, viewOrdainedMinistersLayout, viewLocationsLayout;

        PreachingHeaderViewHolder(View view) {
            super(view);
            viewApostlesLayout = (FrameLayout) view.findViewById(R.id.viewApostlesLayout);
            viewOrdainedMinistersLayout = (FrameLayout) view.findViewById(R.id.viewOrdainedMinistersLayout);
            viewLocationsLayout = (FrameLayout) view.findViewById(R.id.viewLocationsLayout);
        }
    }

    /**
     * Looks up the same three tile ids as the preaching header, but inside the teaching-header
     * layout.
     */
    public static class SundaySchoolsHeaderViewHolder extends RecyclerView.ViewHolder {
        FrameLayout viewApostlesLayout, viewOrdainedMinistersLayout, viewLocationsLayout;

        SundaySchoolsHeaderViewHolder(View view) {
            super(view);
            viewApostlesLayout = (FrameLayout) view.findViewById(R.id.viewApostlesLayout);
            viewOrdainedMinistersLayout = (FrameLayout) view.findViewById(R.id.viewOrdainedMinistersLayout);
            viewLocationsLayout = (FrameLayout) view.findViewById(R.id.viewLocationsLayout);
        }
    }


    /**
     * The singing header has a single locations tile.
     */
    public static class SingingHeaderViewHolder extends RecyclerView.ViewHolder {
        FrameLayout viewLocationsLayout;

        SingingHeaderViewHolder(View view) {
            super(view);
            viewLocationsLayout = (FrameLayout) view.findViewById(R.id.viewLocationsLayout);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindView(int position) {
        }
    }




}
