/*
 * Read-only holder that Gson fills from the "typename" and "type_image_url" keys.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle type's name and image path.
 */
public class TypeDetails {
    @SerializedName("typename")
    private String typename;
    /**
     * Stored exactly as received; nothing here turns it into a full address.
     */
    @SerializedName("type_image_url")
    private String typeImageUrl;

    public String getTypename() {
        return typename;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }
}
