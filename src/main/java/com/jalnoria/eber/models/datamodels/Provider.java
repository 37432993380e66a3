/*
 * Read-only holder that Gson fills with the assigned provider's identity, contact details, rating,
 * vehicle description and position. The fields are set only during deserialization. A key missing
 * from the JSON leaves its String or list field null, and its rate at 0.0.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The trip's provider with the vehicle and its current location [lat, lng].
 */
public class Provider {
    @SerializedName("_id")
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("phone")
    private String phone;
    /**
     * Stored apart from the phone number, so any caller that needs a full number must join the two
     * itself.
     */
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("rate")
    private double rate;
    @SerializedName("car_brand")
    private String carBrand;
    @SerializedName("car_model")
    private String carModel;
    @SerializedName("car_color")
    private String carColor;
    @SerializedName("car_number")
    private String carNumber;
    @SerializedName("device_token")
    private String deviceToken;
    /**
     * Mapped from the camelCase key "providerLocation", unlike the snake_case keys above, so a
     * payload that spells it differently leaves this null.
     */
    @SerializedName("providerLocation")
    private List<Double> providerLocation;

    public String getId() {
        return id;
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

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public double getRate() {
        return rate;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * Provider.
     */
    public List<Double> getProviderLocation() {
        return providerLocation;
    }
}
