/*
 * Gson target for a podcast list response: a status string and entries from the podcasts_data key,
 * typed as LandingData's podcast entries; setters allow building one by hand.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllPodcast {

    @SerializedName("status")
    private String status;

    @SerializedName("podcasts_data")
    private List<LandingData.PodcastsData> data;


    public String getStatus() {
        return status;
    }

    public List<LandingData.PodcastsData> getData() {
        return data;
    }

    public void setData(List<LandingData.PodcastsData> data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
