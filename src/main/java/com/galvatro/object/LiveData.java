/*
 * Gson model for a stream list response: a status string plus stream entries under streams_data,
 * with setters so the wrapper can also be built by hand.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveData {

    @SerializedName("status")
    private String status;

    @SerializedName("streams_data")
    private List<LiveStream> data;


    public List<LiveStream> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }


    public void setData(List<LiveStream> data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stream entry with a single url plus language and country strings; RadioData reuses this type
     * under the same streams_data key, and implementing Serializable lets an entry be written out
     * with Java serialization.
     */
    public static class LiveStream implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("image")
        public String image;

        @SerializedName("description")
        public String description;

        @SerializedName("language")
        public String language;

        @SerializedName("url")
        public String url;

        @SerializedName("country")
        public String country;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("language_id")
        public String language_id;
    }
}
