/*
 * Gson model for the contents of a playlist: status and message strings plus a list of entries,
 * with getters and no setters.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlayListsContent {
    @SerializedName("status")
    private String status;


    @SerializedName("message")
    private String message;


    @SerializedName("playlists_content_data")
    private List<PlayListContent> playlists_content_data;


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<PlayListContent> getPlaylists_content_data() {
        return playlists_content_data;
    }


    /**
     * One playlist item; here artists is a string and artist_list holds LandingData artist
     * objects, the reverse of how the landing entries use those two keys.
     */
    public static class PlayListContent implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("playlist_id")
        public String playlist_id;


        @SerializedName("title")
        public String title;

        @SerializedName("audio_duration")
        public String audio_duration;

        @SerializedName("url")
        public String url;

        @SerializedName("cover_picture")
        public String cover_picture;

        @SerializedName("artists")
        public String artists;

        @SerializedName("artist_list")
        public List<LandingData.artist> artist_list;

    }
}
