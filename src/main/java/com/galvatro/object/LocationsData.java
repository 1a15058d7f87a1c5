/*
 * Gson model of a location-list answer: status, message and a list of id, name and image entries.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Location list answer; apiDownloadInput answers with its status and message alone.
 */
public class LocationsData {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<LocationData> data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Gson leaves this null when the answer has no "data" key, as in the status-and-message-only
     * answer.
     */
    public List<LocationData> getData() {
        return data;
    }

    public static class LocationData {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("image")
        public String image;
    }
}
