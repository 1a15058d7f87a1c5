/*
 * Gson model for a single-singing response: a status string and one LandingData singing entry, not
 * a list, read from the signing_data key.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

public class SingingData {

    @SerializedName("status")
    private String status;

    @SerializedName("signing_data")
    private LandingData.SingingsData data;

    public String getStatus() {
        return status;
    }

    public LandingData.SingingsData getData() {
        return data;
    }

    public void setData(LandingData.SingingsData data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
