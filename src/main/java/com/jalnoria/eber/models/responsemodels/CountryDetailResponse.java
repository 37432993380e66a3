/*
 * Gson mapping of the country-list reply.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Country;

import java.util.ArrayList;

/**
 * The served countries.
 */
public class CountryDetailResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("country_list")
    private ArrayList<Country> countryList;

    public boolean getSuccess() {
        return success;
    }

    /**
     * Returns the parsed ArrayList itself under a shorter name than its JSON key; null when
     * country_list is absent.
     */
    public ArrayList<Country> getCountries() {
        return countryList;
    }
}
