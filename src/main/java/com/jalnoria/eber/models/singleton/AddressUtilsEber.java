package com.jalnoria.eber.models.singleton;

/**
 * Holds the country code of the current trip's city, used to bias address search.
 */
public class AddressUtilsEber {
    private static AddressUtilsEber addressUtils;
    private String countryCode;

    private AddressUtilsEber() {
    }

    public static AddressUtilsEber getInstance() {
        if (addressUtils == null) {
            addressUtils = new AddressUtilsEber();
        }
        return addressUtils;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
