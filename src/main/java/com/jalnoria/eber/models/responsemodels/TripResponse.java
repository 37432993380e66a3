/*
 * Gson mapping of the current-trip reply, bundling the trip with its city detail, a country code
 * string and the gateway list, each read back through a getter.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.datamodels.Trip;

import java.util.List;

/**
 * The user's current trip with its city, country code and payment gateways.
 */
public class TripResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * Null when there is no trip key in the reply.
     */
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("city_detail")
    private CityDetail cityDetail;
    /**
     * A plain string, null when the key is absent.
     */
    @SerializedName("country_code")
    private String countryCode;
    /**
     * Null rather than empty when payment_gateway is missing.
     */
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

    public boolean isSuccess() {
        return success;
    }

    public Trip getTrip() {
        return trip;
    }

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }
}
