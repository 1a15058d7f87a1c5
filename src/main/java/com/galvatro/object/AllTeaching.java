/*
 * Gson target for a teaching list response: a status string plus LandingData Sunday-school
 * entries.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllTeaching {

    @SerializedName("status")
    private String status;


    /**
     * Same key as LandingData's sunday_schoolsData field, so one JSON array shape deserializes
     * into either class.
     */
    @SerializedName("sunday_schools_data")

    private List<LandingData.SundaySchoolsData> data;

    public String getStatus() {
        return status;
    }

    /**
     * Returns the list itself; it is null when the key is absent.
     */
    public List<LandingData.SundaySchoolsData> getData() {
        return data;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(List<LandingData.SundaySchoolsData> data) {
        this.data = data;
    }
}
