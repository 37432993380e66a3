package com.jalnoria.eber.models.datamodels;

import zc.JsonName;

/**
 * No setters; lat and lng default to 0.0 when the keys are absent.
 */
public class EndLocation {

    @JsonName("lat")
    private double lat;
    @JsonName("lng")
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
