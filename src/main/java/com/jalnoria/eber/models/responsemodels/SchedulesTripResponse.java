/*
 * Gson mapping of the scheduled-trips reply: a success flag and a list of Trip objects.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Trip;

import java.util.List;

/**
 * The user's scheduled trips.
 */
public class SchedulesTripResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * Null when scheduled_trips is absent.
     */
    @SerializedName("scheduled_trips")
    private List<Trip> scheduledTrips;

    public boolean isSuccess() {
        return success;
    }

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
    }
}
