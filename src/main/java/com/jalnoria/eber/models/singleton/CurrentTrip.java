/*
 * Process-wide, lazily created holder for the current trip's state, read and written through plain
 * getters and setters. getInstance makes the single instance on its first call and returns it
 * afterwards, so every caller that goes through it shares one set of fields and sees the others'
 * writes at once. Nothing here validates the stored values or keeps them consistent with each
 * other. clear resets the trip fields to Java defaults between trips without replacing the
 * instance.
 */
package com.jalnoria.eber.models.singleton;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;

import java.util.ArrayList;

/**
 * The state of the user's current trip, filled by ParseContent from the trip responses and read
 * by the trip, invoice and feedback screens; also the country list and the places session.
 */
public class CurrentTrip {
    /**
     * Sole instance, built by getInstance on first use; static, so it lives as long as the class
     * stays loaded.
     */
    private static CurrentTrip currentTrip;
    /**
     * Trip identifier as a string; null when no trip is held, including right after clear.
     */
    private String tripNumber;
    /**
     * The int fields from tripType to vehiclePriceType hold raw codes as set by callers; this
     * class gives them no meaning, and 0 is both the Java default and what clear restores.
     */
    private int tripType;
    private int isProviderStatus;
    private int isProviderAccepted;
    private int isProviderRated;
    private int isTripCanceled;
    private int isTripEnd;
    private int isPromoUsed;
    private int paymentMode;
    private int vehiclePriceType;
    /**
     * fixedRate, favouriteProvider and tip are booleans that start as false and reset to false.
     */
    private boolean fixedRate;
    private String currencyCode;
    private int unit;
    private String cityTimeZone;
    /**
     * Source and destination are stored as separate address strings and coordinate doubles, so a
     * caller that changes one should set the matching others too; nothing ties them together.
     */
    private String srcAddress;
    /**
     * Coordinates reset to 0, the same value an unset double has.
     */
    private double srcLatitude;
    private double srcLongitude;
    private String destAddress;
    private double destLatitude;
    private double destLongitude;
    /**
     * Provider fields are independent strings set one by one; clear sets each to null.
     */
    private String providerId;
    private String providerFirstName;
    private String providerLastName;
    private String providerPhone;
    private String phoneCountryCode;
    private String providerProfileImage;
    private String providerDeviceToken;
    /**
     * Rating is held as a string, not a number, so any arithmetic needs parsing first.
     */
    private String rating;
    private String providerCarBrand;
    private String providerCarColor;
    private String providerCarModal;
    private String providerCarNumber;
    private String driverCarImage;
    private boolean favouriteProvider;
    /**
     * cancellationFee, priceForWaitingTime and total are plain doubles; this class attaches no
     * currency to them, and clear sets each to 0.
     */
    private double cancellationFee;
    private double priceForWaitingTime;
    /**
     * totalWaitTime and totalTime are ints, while time and distance below are doubles; setters
     * store values as given with no rounding or conversion.
     */
    private int totalWaitTime;
    private int totalTime;
    private double totalDistance;
    private double time;
    private double distance;
    private double total;
    private boolean tip;
    /**
     * A single SplitPaymentRequest and a list of them are kept in separate fields; both become
     * null on clear.
     */
    private SplitPaymentRequest splitPaymentRequest;
    private ArrayList<SplitPaymentRequest> splitPaymentUsers;
    /**
     * Stores whatever list setCountries receives, so the same ArrayList is shared with the caller
     * and later edits on either side show through.
     */
    private ArrayList<Country> countries;
    private Country current_country;
    /**
     * Held until replaced by setAutocompleteSessionToken; null before the first set.
     */
    private AutocompleteSessionToken autocompleteSessionToken;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CurrentTrip() {
    }

    /**
     * Checks the static field and builds the instance only while it is still null, so the first
     * call pays for construction and later calls return that same object.
     */
    public static CurrentTrip getInstance() {
        if (currentTrip == null) {
            currentTrip = new CurrentTrip();
        }
        return currentTrip;
    }

    /**
     * Forgets the trip in place, since screens keep this instance. The country list and the places
     * session are kept.
     */
    public void clear() {
        // Each trip field goes back to its Java default: null for strings and objects, 0 for
        // numbers, false for booleans, matching what a fresh instance holds.
        tripNumber = null;
        tripType = 0;
        isProviderStatus = 0;
        isProviderAccepted = 0;
        isProviderRated = 0;
        isTripCanceled = 0;
        isTripEnd = 0;
        isPromoUsed = 0;
        paymentMode = 0;
        vehiclePriceType = 0;
        fixedRate = false;
        currencyCode = null;
        unit = 0;
        cityTimeZone = null;
        srcAddress = null;
        // Coordinates use 0 rather than a sentinel, so after clear a reader sees the point 0,0.
        srcLatitude = 0;
        srcLongitude = 0;
        destAddress = null;
        destLatitude = 0;
        destLongitude = 0;
        providerId = null;
        providerFirstName = null;
        providerLastName = null;
        providerPhone = null;
        phoneCountryCode = null;
        providerProfileImage = null;
        providerDeviceToken = null;
        rating = null;
        providerCarBrand = null;
        providerCarColor = null;
        providerCarModal = null;
        providerCarNumber = null;
        driverCarImage = null;
        favouriteProvider = false;
        cancellationFee = 0;
        priceForWaitingTime = 0;
        totalWaitTime = 0;
        totalTime = 0;
        totalDistance = 0;
        time = 0;
        distance = 0;
        total = 0;
        tip = false;
        // Both split fields become null, not empty, so code that lists split users must check for
        // null after a clear.
        splitPaymentRequest = null;
        splitPaymentUsers = null;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    /**
     * Plain assignment with no null check; null is accepted and reads back as null.
     */
    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public int getTripType() {
        return tripType;
    }

    /**
     * Any int is stored; nothing here limits the range of the code.
     */
    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getIsTripCanceled() {
        return isTripCanceled;
    }

    public void setIsTripCanceled(int isTripCanceled) {
        this.isTripCanceled = isTripCanceled;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public void setIsPromoUsed(int isPromoUsed) {
        this.isPromoUsed = isPromoUsed;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    /**
     * Stores the code as given; readers decide what each value means.
     */
    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public int getVehiclePriceType() {
        return vehiclePriceType;
    }

    public void setVehiclePriceType(int vehiclePriceType) {
        this.vehiclePriceType = vehiclePriceType;
    }

    public boolean isFixedRate() {
        return fixedRate;
    }

    public void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Stored as given and independent of unit; either may change without the other.
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setCityTimeZone(String cityTimeZone) {
        this.cityTimeZone = cityTimeZone;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    /**
     * The coordinate setters take any double, with no range check on latitude or longitude.
     */
    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    public void setSrcLongitude(double srcLongitude) {
        this.srcLongitude = srcLongitude;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * The provider id is stored alone; the name, phone and car fields are not touched and must be
     * set separately.
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getProviderProfileImage() {
        return providerProfileImage;
    }

    public void setProviderProfileImage(String providerProfileImage) {
        this.providerProfileImage = providerProfileImage;
    }

    public String getProviderDeviceToken() {
        return providerDeviceToken;
    }

    public void setProviderDeviceToken(String providerDeviceToken) {
        this.providerDeviceToken = providerDeviceToken;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Stores the rating string unparsed.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getProviderCarBrand() {
        return providerCarBrand;
    }

    public void setProviderCarBrand(String providerCarBrand) {
        this.providerCarBrand = providerCarBrand;
    }

    public String getProviderCarColor() {
        return providerCarColor;
    }

    public void setProviderCarColor(String providerCarColor) {
        this.providerCarColor = providerCarColor;
    }

    public String getProviderCarModal() {
        return providerCarModal;
    }

    public void setProviderCarModal(String providerCarModal) {
        this.providerCarModal = providerCarModal;
    }

    public String getProviderCarNumber() {
        return providerCarNumber;
    }

    public void setProviderCarNumber(String providerCarNumber) {
        this.providerCarNumber = providerCarNumber;
    }

    public String getDriverCarImage() {
        return driverCarImage;
    }

    public void setDriverCarImage(String driverCarImage) {
        this.driverCarImage = driverCarImage;
    }

    public boolean isFavouriteProvider() {
        return favouriteProvider;
    }

    /**
     * Only flips the local flag.
     */
    public void setFavouriteProvider(boolean favouriteProvider) {
        this.favouriteProvider = favouriteProvider;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    /**
     * Any double is stored, including negatives, with no rounding.
     */
    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    /**
     * Wait and total time are ints, so only whole values can be stored; callers must round before
     * they arrive.
     */
    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Total is stored as given and is not recomputed from time, distance or the other amounts held
     * here.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public SplitPaymentRequest getSplitPaymentRequest() {
        return splitPaymentRequest;
    }

    /**
     * Keeps the reference passed in, so later changes to that object show here.
     */
    public void setSplitPaymentRequest(SplitPaymentRequest splitPaymentRequest) {
        this.splitPaymentRequest = splitPaymentRequest;
    }

    /**
     * Returns the stored list itself, not a copy; null after clear or before any set.
     */
    public ArrayList<SplitPaymentRequest> getSplitPaymentUsers() {
        return splitPaymentUsers;
    }

    /**
     * Stores the caller's list by reference.
     */
    public void setSplitPaymentUsers(ArrayList<SplitPaymentRequest> splitPaymentUsers) {
        this.splitPaymentUsers = splitPaymentUsers;
    }

    /**
     * Returns the same list object setCountries stored; null until it is first set.
     */
    public ArrayList<Country> getCountries() {
        return countries;
    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    public Country getCurrent_country() {
        return current_country;
    }

    /**
     * Returns the stored token; null before the first setAutocompleteSessionToken call.
     */
    public AutocompleteSessionToken getAutocompleteSessionToken() {
        return autocompleteSessionToken;
    }

    /**
     * Replaces the held token outright; the previous one is simply dropped.
     */
    public void setAutocompleteSessionToken(AutocompleteSessionToken autocompleteSessionToken) {
        this.autocompleteSessionToken = autocompleteSessionToken;
    }
}
