/*
 * Read-only pair of an integer value and its text form, filled by Gson from the keys value and
 * text.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Distance {
    @SerializedName("value")
    private int value;
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
