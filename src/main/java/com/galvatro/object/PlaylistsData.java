/*
 * Gson model for a playlist response with status and message strings, a single playlists_id string
 * and a list of playlists, read only through getters.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlaylistsData {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("playlists_id")
    private String playlists_id;


    @SerializedName("playlists_data")
    private List<PlayList> playlists_data;


    public List<PlayList> getPlaylists_data() {
        return playlists_data;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPlaylists_id() {
        return playlists_id;
    }

    /**
     * Playlist summary, also the element type of LandingData.playlists_data; its picture key is
     * img, unlike the image key the entry types use, and the creation date and duration stay raw
     * strings.
     */
    public static class PlayList implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("playlist_name")
        public String playlist_name;

        @SerializedName("user_id")
        public String user_id;


        @SerializedName("img")
        public String img;

        @SerializedName("date_of_creation")
        public String date_of_creation;

        @SerializedName("audio_duration")
        public String audio_duration;
    }
}
