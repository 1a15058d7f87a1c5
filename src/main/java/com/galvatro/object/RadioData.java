/*
 * Gson model with the same shape as LiveData: a status string and LiveData stream entries under
 * streams_data, so one JSON body parses into either class.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RadioData {

    @SerializedName("status")
    private String status;


    @SerializedName("streams_data")
    private List<LiveData.LiveStream> data;


    public String getStatus() {
        return status;
    }

    public List<LiveData.LiveStream> getData() {
        return data;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(List<LiveData.LiveStream> data) {
        this.data = data;
    }
}
