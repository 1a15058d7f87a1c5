/*
 * Gson target for a sermon list response holding a status string and LandingData sermon entries.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllSermon {
    @SerializedName("status")
    private String status;

    /**
     * Reads the generic data key, whereas the other list wrappers here use a type-specific key
     * such as podcasts_data.
     */
    @SerializedName("data")
    private List<LandingData.SermonsData> data;


    public String getStatus() {
        return status;
    }

    /**
     * Returns the list itself; it is null when the key is absent.
     */
    public List<LandingData.SermonsData> getData() {
        return data;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(List<LandingData.SermonsData> data) {
        this.data = data;
    }
}
