/*
 * Gson target for one card, with the default flag as the only writable field.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved payment card; is_default is 1 for the default card.
 */
public class Card {
    @SerializedName("_id")
    private String id;
    @SerializedName("last_four")
    private String lastFour;
    @SerializedName("is_default")
    private int isDefault;

    public String getId() {
        return id;
    }

    public String getLastFour() {
        return lastFour;
    }

    public int getIsDefault() {
        return isDefault;
    }

    /**
     * Changes only this object; other cards keep their flags, so marking a new default means
     * clearing the old one too.
     */
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
