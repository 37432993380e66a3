/*
 * Gson target for one bid entry, read-only through getters; prices are doubles and the end time
 * stays the raw string the server sent.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A provider's bid on the user's trip request.
 */
public class Bids {
    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("picture")
    private String picture;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * Both amounts are doubles and default to 0 when absent, so a zero may mean a missing value.
     */
    @SerializedName("rate")
    private double rate;
    @SerializedName("currency")
    private String currency;
    @SerializedName("ask_bid_price")
    private double askBidPrice;
    /**
     * Kept unparsed; any date handling and time zone are up to the reader.
     */
    @SerializedName("bid_end_at")
    private String bidEndAt;

    public String getProviderId() {
        return providerId;
    }

    public String getPicture() {
        return picture;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public double getRate() {
        return rate;
    }

    public String getCurrency() {
        return currency;
    }

    public double getAskBidPrice() {
        return askBidPrice;
    }

    public String getBidEndAt() {
        return bidEndAt;
    }
}
