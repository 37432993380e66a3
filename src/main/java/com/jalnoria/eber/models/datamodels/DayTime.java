/*
 * Holds one time window: start and end as plain strings, plus a multiplier for that window. Gson
 * fills them by the keys start_time, end_time and multiplier, and the getters and setters only
 * read or replace the fields.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class DayTime {

    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("multiplier")
    private double multiplier;

    public String getEndTime() {
        return endTime;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
