package com.jalnoria.eber.models.datamodels;

import zc.JsonName;

/**
 * Holds the points string exactly as received; nothing here decodes it.
 */
public class Polyline {
    @JsonName("points")
    private String points;

    public String getPoints() {
        return points;
    }
}
