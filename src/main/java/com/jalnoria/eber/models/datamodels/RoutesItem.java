/*
 * Gson fills the route's "legs" array into LegsItem objects; a route without that key leaves the
 * list null.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Google Directions route.
 */
public class RoutesItem {
    @SerializedName("legs")
    private List<LegsItem> legs;

    public List<LegsItem> getLegs() {
        return legs;
    }
}
