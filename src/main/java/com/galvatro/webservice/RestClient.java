/*
 * Builds Retrofit proxies for the backend and hands them out as lazily created static singletons.
 * Callers use get() for the main API or getFakeApi() for the single ping endpoint, then execute or
 * enqueue the Call they get back, and Gson turns each response body into the declared object type.
 * Each proxy comes from its own Retrofit instance, whose base URL is read from the base_url string
 * resource. The application context must therefore be reachable through GospelTrumpetRadioApp
 * before the first call. Endpoint paths are relative, so they resolve against that base URL.
 */
package com.galvatro.webservice;

import com.galvatro.app.GospelTrumpetRadioApp;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.AllPodcast;
import com.galvatro.object.AllSermon;
import com.galvatro.object.AllSinging;
import com.galvatro.object.AllTeaching;
import com.galvatro.object.CardResponse;
import com.galvatro.object.LandingData;
import com.galvatro.object.LiveData;
import com.galvatro.object.LocationsData;
import com.galvatro.object.Meeting;
import com.galvatro.object.MembersData;
import com.galvatro.object.PlayListsContent;
import com.galvatro.object.PlaylistsData;
import com.galvatro.object.Profile;
import com.galvatro.object.RadioData;
import com.galvatro.object.SingingData;
import com.galvatro.object.SubscriptionResponse;

import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * The backend's calls. Every call posts its parameters form-encoded to the base URL that the
 * base_url string resource names.
 */
public class RestClient {
    /**
     * Created on the first get() and reused afterwards. Nothing here clears it, so the base URL
     * read at that moment stays for the life of the process.
     */
    private static Api api;
    /**
     * Kept apart from api; getFakeApi() builds it from a separate Retrofit instance.
     */
    private static FakeApi fakeApi;

    /**
     * Reads the base URL each time it runs, which the null checks below limit to once per proxy.
     * Gson converts each response into the method's result type.
     */
    private static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(GospelTrumpetRadioApp.getAppContext().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Returns the same proxy after the first call. Each of its methods still yields a fresh Call,
     * which the caller must execute or enqueue.
     */
    public static Api get() {
        if (api == null) {
            api = retrofit().create(Api.class);
        }
        return api;
    }

    public static FakeApi getFakeApi() {
        if (fakeApi == null) {
            fakeApi = retrofit().create(FakeApi.class);
        }
        return fakeApi;
    }

    public interface Api {
        @FormUrlEncoded @POST("apilogin")
        Call<Profile> apilogin(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiLogout")
        Call<Profile> apiLogout(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiForgotpassword")
        Call<Profile> apiForgotpassword(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiChangePassword")
        Call<Profile> apiChangePassword(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiLandingData")
        Call<LandingData> apiLandingData(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiSearch")
        Call<LandingData> apiSearch(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAllSermons")
        Call<AllSermon> apiAllSermons(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAllTeachings")
        Call<AllTeaching> apiAllTeachings(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAllSingings")
        Call<AllSinging> apiAllSingings(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAllPodcasts")
        Call<AllPodcast> apiAllPodcasts(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiSingingDetail")
        Call<SingingData> apiSingingDetail(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiLiveStreams")
        Call<LiveData> apiLiveStreams(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiRadioStreams")
        Call<RadioData> apiRadioStreams(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiPlaylist")
        Call<PlaylistsData> apiPlaylist(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAddPlaylist")
        Call<PlaylistsData> apiAddPlaylist(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAddPlayListItem")
        Call<PlayListsContent> apiAddPlayListItem(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAllPlayListContent")
        Call<PlayListsContent> apiAllPlayListContent(@FieldMap Map<String, String> params);

        /**
         * Deleting playlist content is answered with a Meeting, the same type the
         * meeting-by-location calls use.
         */
        @FormUrlEncoded @POST("apiDeletePlaylistcontent")
        Call<Meeting> apiDeletePlaylistcontent(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("renamePlaylist")
        Call<Profile> renamePlaylist(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("deletePlaylist")
        Call<Profile> deletePlaylist(@FieldMap Map<String, String> params);

        /**
         * The only call without parameters; it is a plain GET for the whole location list.
         */
        @GET("apiAllLocationdata")
        Call<LocationsData> apiAllLocationdata();

        @FormUrlEncoded @POST("apiAllSermonMeetingsByLocation")
        Call<Meeting> apiAllSermonMeetingsByLocation(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAllSingMeetingByLocation")
        Call<Meeting> apiAllSingMeetingByLocation(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiAllmembersbytype")
        Call<MembersData> apiAllmembersbytype(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiDownloadInput")
        Call<LocationsData> apiDownloadInput(@FieldMap Map<String, String> params);

        /**
         * Card token, subscription and donation calls post whatever fields the caller builds.
         * Their answers parse into CardResponse and SubscriptionResponse.
         */
        @FormUrlEncoded @POST("apiCreateCardToken")
        Call<CardResponse> apiCreateCardToken(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiCreateSubscription")
        Call<SubscriptionResponse> apiCreateSubscription(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("apiUserDonate")
        Call<SubscriptionResponse> apiUserDonate(@FieldMap Map<String, String> params);
    }

    /**
     * A separate interface, so the ping endpoint gets its own proxy. It goes through the same Gson
     * converter and base URL.
     */
    public interface FakeApi {
        @FormUrlEncoded @POST("pingFakeApi")
        Call<retrofit2.Response> pingFakeApi(@FieldMap Map<String, String> params);
    }
}
