/*
 * Gson mapping of the two top-level Directions keys used here: the status string and the route
 * list.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.RoutesItem;

import java.util.List;

/**
 * A Google Directions answer.
 */
public class GoogleDirectionResponse {
    @SerializedName("status")
    private String status;
    /**
     * Null if routes is absent from the JSON.
     */
    @SerializedName("routes")
    private List<RoutesItem> routes;

    public String getStatus() {
        return status;
    }

    public List<RoutesItem> getRoutes() {
        return routes;
    }
}
