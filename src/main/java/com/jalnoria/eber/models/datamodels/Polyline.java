/*
 * Holds the string Gson reads from the JSON key points, exposed only through a getter.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Polyline {
    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }
}
