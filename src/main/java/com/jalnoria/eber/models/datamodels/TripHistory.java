/*
 * Read-only row that Gson fills from a trip history entry. It holds the trip id, creation time,
 * the other party's name and picture, the fare with its currency, and the completion and
 * cancellation flags. The fields are set only during deserialization.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the trip history; the names are the provider's.
 */
public class TripHistory {
    /**
     * The JSON "_id" is mapped to a field named tripId, so in this class the id is always called
     * the trip id.
     */
    @SerializedName("_id")
    private String tripId;
    @SerializedName("user_create_time")
    private String userCreateTime;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("currencycode")
    private String currencycode;
    @SerializedName("currency")
    private String currency;
    /**
     * The fare as a double, stored without rounding; any formatting happens elsewhere.
     */
    @SerializedName("total")
    private double total;
    /**
     * Kept as the raw int sent by the server, with no mapping to a unit name here.
     */
    @SerializedName("unit")
    private int unit;
    /**
     * Like the cancellation fields below, this is an int flag holding the server's value
     * unchanged.
     */
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;
    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;
    /**
     * Kept apart from the user-cancel flag, so each cancelling side can be read on its own; no
     * single field combines the two.
     */
    @SerializedName("is_trip_cancelled_by_provider")
    private int isTripCancelledByProvider;

    public String getTripId() {
        return tripId;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotal() {
        return total;
    }

    public int getUnit() {
        return unit;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public int getIsTripCancelledByProvider() {
        return isTripCancelledByProvider;
    }
}
