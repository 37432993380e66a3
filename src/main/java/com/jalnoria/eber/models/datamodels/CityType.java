/*
 * Gson target for one vehicle type's city pricing, with its rental packages nested as a list.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A vehicle type's pricing in a city (the trip service of an invoice).
 */
public class CityType {
    @SerializedName("_id")
    private String id;
    @SerializedName("min_fare")
    private double minFare;
    @SerializedName("base_price")
    private double basePrice;
    @SerializedName("vehicle_price_type")
    private int vehiclePriceType;
    @SerializedName("type_details")
    private TypeDetails typeDetails;
    /**
     * Null when the key is absent, so readers must check before iterating.
     */
    @SerializedName("car_rentals")
    private List<CityTypeRental> carRentals;
    /**
     * Transient, so Gson neither reads nor writes it; it is UI state that starts false after
     * parsing.
     */
    public transient boolean isSelected;

    public String getId() {
        return id;
    }

    public double getMinFare() {
        return minFare;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public int getVehiclePriceType() {
        return vehiclePriceType;
    }

    public TypeDetails getTypeDetails() {
        return typeDetails;
    }

    public List<CityTypeRental> getCarRentals() {
        return carRentals;
    }
}
