/*
 * Gson target for a singing list response: a status string plus LandingData singing entries.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllSinging {
    @SerializedName("status")
    private String status;


    /**
     * Same signings_data key that LandingData reads; a response lacking it leaves this list null
     * rather than empty.
     */
    @SerializedName("signings_data")

    private List<LandingData.SingingsData> data;

    public String getStatus() {
        return status;
    }

    public List<LandingData.SingingsData> getData() {
        return data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(List<LandingData.SingingsData> data) {
        this.data = data;
    }
}
