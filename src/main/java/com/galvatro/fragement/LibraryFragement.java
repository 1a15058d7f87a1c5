/*
 * Shows a library screen of six horizontal rows (featured, preaching, teaching, singing, podcasts,
 * playlists), each with its own LibraryAdapter picked by a Constants.TYPE value. On every resume
 * it posts the landing-data request; on success it swaps each row's list into its adapter and
 * refreshes it. A "search" broadcast runs the search request instead, which fills the same rows in
 * the same way. Section visibility and the subscribe button follow SharedPref subscription state,
 * read when the view is created. The broadcast receiver is registered in onCreate and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package com.galvatro.fragement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.LibraryAdapter;
import com.galvatro.gospeltrumpetapp.AllPlaylistActivity;
import com.galvatro.gospeltrumpetapp.AllPodcastsActivity;
import com.galvatro.gospeltrumpetapp.AllPreachingActivity;
import com.galvatro.gospeltrumpetapp.AllSingingActivity;
import com.galvatro.gospeltrumpetapp.AllTeachingActivity;
import com.galvatro.gospeltrumpetapp.DownloadedActivity;
import com.galvatro.gospeltrumpetapp.LoginActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.gospeltrumpetapp.SubscriptionActivity;
import com.galvatro.object.LandingData;
import com.galvatro.object.PlaylistsData;
import com.galvatro.object.Profile;
import com.galvatro.utils.Constants;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LibraryFragement extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView featuredRecyclerView;
    private LibraryAdapter featuredRecyclerViewAdapter;
    private RecyclerView.LayoutManager featuredRecyclerViewLayoutManager;

    private RecyclerView preachingRecyclerView;
    private LibraryAdapter preachingRecyclerViewAdapter;
    private RecyclerView.LayoutManager preachingRecyclerViewLayoutManager;

    private RecyclerView teachingRecyclerView;
    private LibraryAdapter teachingRecyclerViewAdapter;
    private RecyclerView.LayoutManager teachingRecyclerViewLayoutManager;

    private RecyclerView singingRecyclerView;
    private LibraryAdapter singingRecyclerViewAdapter;
    private RecyclerView.LayoutManager singingRecyclerViewLayoutManager;

    private RecyclerView podcastsRecyclerView;
    private LibraryAdapter podcastsRecyclerViewAdapter;
    private RecyclerView.LayoutManager podcastsRecyclerViewLayoutManager;

    private RecyclerView playlistRecyclerView;
    private LibraryAdapter playlistRecyclerViewAdapter;
    private RecyclerView.LayoutManager playlistRecyclerViewLayoutManager;

    private TextView allPreachingTextView,btnSubscribe,allSingingTextView,allPlaylistsTextView,allTeachingTextView,allPodcastsTextView,viewDownloadedTextView;
    LinearLayout llDownload,llPodcast,llPlaylist,llSinging,llSubscribe,llTeaching,llPreaching;
    /**
     * These lists are handed to the adapters by reference in onCreateView. The network callbacks
     * later replace them with new list objects, which is why each callback also writes the new
     * list into the adapter field before notifying.
     */
    List<LandingData.FeaturedData> featuredDataList = new ArrayList<>();
    List<LandingData.SermonsData> sermonsDataList = new ArrayList<>();
    List<LandingData.SingingsData> singingsDataList = new ArrayList<>();
    List<LandingData.PodcastsData> podcastsDataList = new ArrayList<>();
    List<PlaylistsData.PlayList> playerDataList = new ArrayList<>();
    List<LandingData.SundaySchoolsData> sundaySchoolsDataList = new ArrayList<>();

    /**
     * Set in onAttach to the host context, while the code here reads contexts through getActivity
     * and getContext.
     */
    Context activity;

    private OnFragmentInteractionListener mListener;
    /**
     * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    BroadcastReceiver receiver;

    /**
     * The two strings travel in the arguments Bundle so they survive the fragment being recreated,
     * and onCreate reads them back.
     */
    public static LibraryFragement newInstance(String param1, String param2) {
        LibraryFragement fragment = new LibraryFragement();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without newInstance, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }



         // Created in onCreate rather than onCreateView, so there is one receiver per fragment
         // instance, not one per view.
         receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("receiver", "onReceive: ");
                // The "keyword" extra is passed straight to loadSearch; a missing extra puts a
                // null keyword into the request map.
                if (intent.getAction().equals("search")) {
                    String msg = intent.getStringExtra("keyword");
                    loadSearch(msg);
                }
            }
        };
        // Registered on the host activity with a filter for the "search" action, the one action
        // that the onReceive check accepts.
        requireActivity().registerReceiver(receiver, new IntentFilter("search"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_library_fragement, container, false);
        featuredRecyclerView = view.findViewById(R.id.featuredRecyclerView);
        preachingRecyclerView = view.findViewById(R.id.preachingRecyclerView);
        teachingRecyclerView = view.findViewById(R.id.teachingRecyclerView);
        singingRecyclerView = view.findViewById(R.id.singingRecyclerView);
        podcastsRecyclerView = view.findViewById(R.id.podcastsRecyclerView);
        playlistRecyclerView = view.findViewById(R.id.playlistRecyclerView);
        btnSubscribe = view.findViewById(R.id.btnSubscribe);

        // Each row's size does not depend on its adapter contents, so RecyclerView can skip
        // relaying out the row itself when its items change.
        featuredRecyclerView.setHasFixedSize(true);
        preachingRecyclerView.setHasFixedSize(true);
        teachingRecyclerView.setHasFixedSize(true);
        singingRecyclerView.setHasFixedSize(true);
        podcastsRecyclerView.setHasFixedSize(true);
        playlistRecyclerView.setHasFixedSize(true);

        // A horizontal, non-reversed layout turns each section into a strip that scrolls sideways.
        featuredRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        featuredRecyclerView.setLayoutManager(featuredRecyclerViewLayoutManager);

        preachingRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        preachingRecyclerView.setLayoutManager(preachingRecyclerViewLayoutManager);

        teachingRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        teachingRecyclerView.setLayoutManager(teachingRecyclerViewLayoutManager);

        singingRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        singingRecyclerView.setLayoutManager(singingRecyclerViewLayoutManager);

        podcastsRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        podcastsRecyclerView.setLayoutManager(podcastsRecyclerViewLayoutManager);

        playlistRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        playlistRecyclerView.setLayoutManager(playlistRecyclerViewLayoutManager);

        // Each adapter gets the fragment, a TYPE constant and only the list field for that type.
        // For example, the SERMON adapter has only sermonsDataList set, and that list fills the
        // preaching row.
        featuredRecyclerViewAdapter = new LibraryAdapter(getContext(),LibraryFragement.this, Constants.TYPE.FEATURE);
        featuredRecyclerViewAdapter.featuredDataList = featuredDataList;
        featuredRecyclerView.setAdapter(featuredRecyclerViewAdapter);

        preachingRecyclerViewAdapter = new LibraryAdapter(getContext(),LibraryFragement.this, Constants.TYPE.SERMON);
        preachingRecyclerViewAdapter.sermonsDataList = sermonsDataList;
        preachingRecyclerView.setAdapter(preachingRecyclerViewAdapter);

        teachingRecyclerViewAdapter = new LibraryAdapter(getContext(),LibraryFragement.this, Constants.TYPE.TEACHING);
        teachingRecyclerViewAdapter.sundaySchoolsDataList = sundaySchoolsDataList;
        teachingRecyclerView.setAdapter(teachingRecyclerViewAdapter);

        singingRecyclerViewAdapter = new LibraryAdapter(getContext(), LibraryFragement.this,Constants.TYPE.SINGING);
        singingRecyclerViewAdapter.singingsDataList = singingsDataList;
        singingRecyclerView.setAdapter(singingRecyclerViewAdapter);

        podcastsRecyclerViewAdapter = new LibraryAdapter(getContext(),LibraryFragement.this, Constants.TYPE.PODCAST);
        podcastsRecyclerViewAdapter.podcastsDataList = podcastsDataList;
        podcastsRecyclerView.setAdapter(podcastsRecyclerViewAdapter);

        playlistRecyclerViewAdapter = new LibraryAdapter(getContext(),LibraryFragement.this, Constants.TYPE.PLAYLIST);
        playlistRecyclerViewAdapter.playerDataList = playerDataList;
        playlistRecyclerView.setAdapter(playlistRecyclerViewAdapter);

        // Each "see all" link opens a full-list activity with an intent that carries no extras.
        allPreachingTextView = (TextView) view.findViewById(R.id.allPreachingTextView);
        allTeachingTextView = (TextView) view.findViewById(R.id.allTeachingTextView);
        allSingingTextView = (TextView) view.findViewById(R.id.allSingingTextView);
        allPodcastsTextView = (TextView) view.findViewById(R.id.allPodcastsTextView);
        allPlaylistsTextView = (TextView) view.findViewById(R.id.allPlaylistsTextView);
        viewDownloadedTextView = (TextView) view.findViewById(R.id.viewDownloadedTextView);

        allPreachingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AllPreachingActivity.class);
                startActivity(mIntent);
            }
        });

        allTeachingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AllTeachingActivity.class);
                startActivity(mIntent);
            }
        });

        allSingingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AllSingingActivity.class);
                startActivity(mIntent);
            }
        });

        allPodcastsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AllPodcastsActivity.class);
                startActivity(mIntent);
            }
        });

        allPlaylistsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AllPlaylistActivity.class);
                startActivity(mIntent);
            }
        });

        viewDownloadedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), DownloadedActivity.class);
                startActivity(mIntent);
            }
        });

        // These containers wrap whole sections and are the units that the subscription checks
        // below hide or show.
        llDownload=(LinearLayout)view.findViewById(R.id.llDownload);
        llPlaylist=(LinearLayout)view.findViewById(R.id.llPlaylist);
        llPodcast=(LinearLayout)view.findViewById(R.id.llPodcasts);
        llSinging=(LinearLayout)view.findViewById(R.id.llSinging);
        llSubscribe=(LinearLayout)view.findViewById(R.id.llSubscribe);
        llPreaching=(LinearLayout)view.findViewById(R.id.llPreaching);
        llTeaching=(LinearLayout)view.findViewById(R.id.llTeaching);



        // Expired or trial users see only the featured row and the subscribe section, and every
        // other section container is hidden.
        if (SharedPref.with(getActivity()).isExpired()||SharedPref.with(getActivity()).isTrial())
        {

            llDownload.setVisibility(View.GONE);
            llPlaylist.setVisibility(View.GONE);
            llPodcast.setVisibility(View.GONE);
            llSinging.setVisibility(View.GONE);
            llPreaching.setVisibility(View.GONE);
            llTeaching.setVisibility(View.GONE);
            llSubscribe.setVisibility(View.VISIBLE);
        }
        else
        {

            // The download, playlist and podcast containers are not touched here; they keep their
            // layout visibility unless one of the flag checks below hides them.
            llSinging.setVisibility(View.VISIBLE);
            llPreaching.setVisibility(View.VISIBLE);
            llTeaching.setVisibility(View.VISIBLE);
            llSubscribe.setVisibility(View.GONE);
        }

        // Hidden for expired or trial users, and also when the stored "playlist" flag is true. For
        // example, an active non-trial user with playlist=true still loses this row while the
        // preaching row stays visible.
        if (SharedPref.with(getActivity()).isExpired()||SharedPref.with(getActivity()).isTrial()||SharedPref.with(getActivity()).getBoolean("playlist",false))
        {
            llPlaylist.setVisibility(View.GONE);
        }

        // Same rule as the playlist row, keyed on the "podcast" flag.
        if (SharedPref.with(getActivity()).isExpired()||SharedPref.with(getActivity()).isTrial()||SharedPref.with(getActivity()).getBoolean("podcast",false))
        {
            llPodcast.setVisibility(View.GONE);
        }

        // Same rule again, keyed on the "download" flag; a missing flag defaults to false and
        // leaves the row alone.
        if (SharedPref.with(getActivity()).isExpired()||SharedPref.with(getActivity()).isTrial()||SharedPref.with(getActivity()).getBoolean("download",false))
        {
            llDownload.setVisibility(View.GONE);
        }


        // Registered users see the label "Subscribe", and everyone else keeps the text from the
        // layout.
        if (SharedPref.with(getActivity()).isRegister())
        {
            btnSubscribe.setText("Subscribe");
        }


        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is checked again at click time, so the target activity follows the
                // current stored state rather than the state when the label was set.
                if (SharedPref.with(getActivity()).isRegister())
                {
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });


        return view;
    }

    /**
     * Calls the listener only when one is present; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Posts the keyword and the current language to the search endpoint and shows a progress HUD
     * until the callback fires.
     */
    private void loadSearch(String searchkeyword) {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("keyword", searchkeyword);
        stringStringHashMap.put("lang", SharedPref.lang);
        // The HUD is held in a one-element array that the callback reads, and the callback
        // dismisses it on success and on failure alike.
        final KProgressHUD[] progressBar = {KProgressHUD.create(getActivity())};
        progressBar[0].show();


        RestClient.get().apiSearch(stringStringHashMap).enqueue(new Callback<LandingData>() {
            @Override
            public void onResponse(Response<LandingData> response, Retrofit retrofit) {
                // Dismissed before the null check, so an empty body does not leave the HUD on
                // screen.
                progressBar[0].dismiss();
                LandingData data = response.body();
                // A null body, for example from a non-success HTTP status, leaves every row
                // showing its previous contents.
                if (data == null) {
                    return;
                }
                // Any category the server omits becomes an empty list, so that row empties instead
                // of holding null. For example, a response with no sermons gives the preaching row
                // zero items.
                featuredDataList = data.getFeaturedData() == null ? new ArrayList<>() : data.getFeaturedData();
                sermonsDataList = data.getSermonsData() == null ? new ArrayList<>() : data.getSermonsData();
                sundaySchoolsDataList = data.getSunday_schoolsData() == null ? new ArrayList<>() : data.getSunday_schoolsData();
                singingsDataList = data.getSingingsData() == null ? new ArrayList<>() : data.getSingingsData();
                podcastsDataList = data.getPodcastsData() == null ? new ArrayList<>() : data.getPodcastsData();

                // Each adapter holds its own list reference, so it must be pointed at the new list
                // before notifyDataSetChanged redraws it.
                featuredRecyclerViewAdapter.featuredDataList = featuredDataList;
                featuredRecyclerViewAdapter.notifyDataSetChanged();

                preachingRecyclerViewAdapter.sermonsDataList = sermonsDataList;
                preachingRecyclerViewAdapter.notifyDataSetChanged();

                teachingRecyclerViewAdapter.sundaySchoolsDataList = sundaySchoolsDataList;
                teachingRecyclerViewAdapter.notifyDataSetChanged();

                singingRecyclerViewAdapter.singingsDataList = singingsDataList;
                singingRecyclerViewAdapter.notifyDataSetChanged();

                podcastsRecyclerViewAdapter.podcastsDataList = podcastsDataList;
                podcastsRecyclerViewAdapter.notifyDataSetChanged();

                // Playlists go straight to the adapter and do not replace the playerDataList
                // field.
                playlistRecyclerViewAdapter.playerDataList = data.playlists_data == null ? new ArrayList<>() : data.playlists_data;
                playlistRecyclerViewAdapter.notifyDataSetChanged();
            }

            // On failure only the HUD is dismissed, and the rows keep what they showed before.
            @Override
            public void onFailure(Throwable t) {
                progressBar[0].dismiss();
            }
        });
    }


    /**
     * Builds the landing request parameters. Non-trial users add their stored user_id and a
     * generated_playlist_id of "1", while trial users send only the lang and sort values added
     * later.
     */
    private void loadAlldata() {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        // Read from the stored "profileData" object, and it is dereferenced only on the non-trial
        // path.
        Profile profile = SharedPref.with(getActivity()).getObject("profileData", Profile.class);
        if (!SharedPref.with(getActivity()).isTrial())
        {
            stringStringHashMap.put("user_id", profile.getUserData().user_id);
            stringStringHashMap.put("generated_playlist_id", "1");
        }

        // callLandingData adds lang and sort to this same map before it sends the request.
        callLandingData(stringStringHashMap);
    }
    /**
     * Unlike loadSearch, this shows no progress HUD and assigns each category list exactly as the
     * getters return it.
     */
    private void callLandingData(HashMap<String, String> stringStringHashMap) {
        stringStringHashMap.put("lang", SharedPref.lang);
        stringStringHashMap.put("sort", SharedPref.sortby);
        RestClient.get().apiLandingData(stringStringHashMap).enqueue(new Callback<LandingData>() {
            @Override
            public void onResponse(Response<LandingData> response, Retrofit retrofit) {
                if (response.body() == null) {
                    return;
                }
                // The whole body is serialized to JSON only for this log line.
                Log.e("response", "== " + new Gson().toJson(response.body()));
                LandingData data = response.body();
                featuredDataList = data.getFeaturedData();
                sermonsDataList = data.getSermonsData();
                sundaySchoolsDataList = data.getSunday_schoolsData();
                singingsDataList = data.getSingingsData();
                podcastsDataList = data.getPodcastsData();

                featuredRecyclerViewAdapter.featuredDataList = featuredDataList;
                featuredRecyclerViewAdapter.notifyDataSetChanged();

                preachingRecyclerViewAdapter.sermonsDataList = sermonsDataList;
                preachingRecyclerViewAdapter.notifyDataSetChanged();

                teachingRecyclerViewAdapter.sundaySchoolsDataList = sundaySchoolsDataList;
                teachingRecyclerViewAdapter.notifyDataSetChanged();

                singingRecyclerViewAdapter.singingsDataList = singingsDataList;
                singingRecyclerViewAdapter.notifyDataSetChanged();

                podcastsRecyclerViewAdapter.podcastsDataList = podcastsDataList;
                podcastsRecyclerViewAdapter.notifyDataSetChanged();

                // As in loadSearch, the playlist list goes only to the adapter.
                playlistRecyclerViewAdapter.playerDataList = data.playlists_data;
                playlistRecyclerViewAdapter.notifyDataSetChanged();
            }

            // A failed request leaves the rows unchanged and shows the user nothing.
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen refetches the landing data and
        // replaces any search results shown in the rows.
        loadAlldata();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that onCreate registered on; unregistering a receiver
        // that is not registered throws IllegalArgumentException, so this call must stay matched
        // with the one in onCreate.
        requireActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A host may implement this to receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
