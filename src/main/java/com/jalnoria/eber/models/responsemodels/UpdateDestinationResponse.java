/*
 * Gson mapping of the destination-change reply: outcome flag, message, error code and the new
 * point.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The trip's new destination [lat, lng].
 */
public class UpdateDestinationResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * A raw list of doubles; nothing here checks that it holds two values, and it is null when
     * destination_location is absent.
     */
    @SerializedName("destination_location")
    private List<Double> destinationLocation;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }
}
