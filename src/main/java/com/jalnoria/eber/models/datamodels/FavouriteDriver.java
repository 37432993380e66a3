/*
 * Read-only Gson target for a favourite provider's id, name parts and picture.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A provider in the user's favourites.
 */
public class FavouriteDriver {
    /**
     * Maps the server's _id key; renaming the Java field keeps the mapping.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }
}
