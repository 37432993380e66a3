/*
 * Gson target for one rental package's prices, read through getters, plus a selection flag the UI
 * toggles.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A rental package of a vehicle type.
 */
public class CityTypeRental {
    @SerializedName("_id")
    private String id;
    @SerializedName("type_name")
    private String typeName;
    /**
     * All prices are doubles and default to 0 when the key is missing; units are whatever the
     * server uses.
     */
    @SerializedName("base_price")
    private double basePrice;
    @SerializedName("base_price_time")
    private double basePriceTime;
    @SerializedName("base_price_distance")
    private double basePriceDistance;
    @SerializedName("price_for_total_time")
    private double priceForTotalTime;
    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;
    /**
     * Transient, so Gson skips it: every parsed package starts unselected, and selection is lost
     * if the object is serialized and read back.
     */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceTime() {
        return basePriceTime;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
