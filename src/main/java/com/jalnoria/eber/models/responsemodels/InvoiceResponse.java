/*
 * Gson mapping of an invoice reply: a success flag, an error code, the trip, and a CityType read
 * from the trip_service key.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Trip;

/**
 * A finished trip and the pricing of its vehicle type.
 */
public class InvoiceResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("trip")
    private Trip trip;
    /**
     * The JSON key is trip_service but the type is CityType; null when the key is missing.
     */
    @SerializedName("trip_service")
    private CityType tripService;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }
}
