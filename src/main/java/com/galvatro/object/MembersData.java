/*
 * Gson model of a member list. The status is parsed but has no getter, and the entries carry id,
 * name, image and description.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Members of one type (apostles, ordained ministers); a member's id is the artist_id of their
 * sermons.
 */
public class MembersData {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private List<MemberData> data;

    public List<MemberData> getData() {
        return data;
    }

    /**
     * Serializable so a single member can travel in an Intent extra.
     */
    public static class MemberData implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("image")
        public String image;

        @SerializedName("description")
        public String description;
    }
}
