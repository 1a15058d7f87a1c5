/*
 * Gson model for a meeting response: status, a list of raw date strings under message_dates, and
 * meeting objects under the meetings key.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Meeting {
    @SerializedName("status")
    public String status;

    @SerializedName("message_dates")
    public List<String> message_dates;

    /**
     * Field name differs from its key: the meetings key fills meeting_dates, which holds objects,
     * not date strings.
     */
    @SerializedName("meetings")
    public List<MeetingData> meeting_dates;

    public static class MeetingData implements Serializable
    {
        @SerializedName("id")
        public String id;

        @SerializedName("location_id")
        public String location_id;

        @SerializedName("image")
        public String image;

        @SerializedName("title")
        public String title;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("meeting_date")
        public String meeting_date;
    }
}
