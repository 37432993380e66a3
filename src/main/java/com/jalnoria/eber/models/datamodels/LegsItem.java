package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A leg of a Google Directions route.
 */
public class LegsItem {
    @SerializedName("steps")
    private List<StepsItem> steps;

    public List<StepsItem> getSteps() {
        return steps;
    }
}
