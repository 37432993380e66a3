/*
 * Carries a full trip record in two forms. Gson fills it from the server's snake_case keys, and
 * Android's Parcel machinery copies it between components through writeToParcel, the Parcel
 * constructor and CREATOR. The nested stop lists and split-payment users are Parcelable themselves
 * and travel inside the same parcel through their own CREATOR objects. Many states are kept as raw
 * int flags and the amounts as doubles, exactly as received; nothing here derives or checks them.
 * Apart from setPromoId, fields change only through deserialization or unparcelling.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip as the server reports it; locations are [lat, lng].
 */
public class Trip implements Parcelable {
    @SerializedName("_id")
    private String id;
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("user_create_time")
    private String userCreateTime;
    @SerializedName("server_start_time_for_schedule")
    private String serverStartTimeForSchedule;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("source_address")
    private String sourceAddress;
    @SerializedName("destination_address")
    private String destinationAddress;
    @SerializedName("source_location")
    private List<Double> sourceLocation;
    @SerializedName("destination_location")
    private List<Double> destinationLocation;
    /**
     * Filled from "trip_stop_addresses", while the next field comes from the separate
     * "actual_trip_stop_address" key. Both use the same element type and may differ in content.
     */
    @SerializedName("trip_stop_addresses")
    private ArrayList<TripStopAddresses> tripStopAddresses;
    @SerializedName("actual_trip_stop_address")
    private ArrayList<TripStopAddresses> actualTripStopAddress;
    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("provider_first_name")
    private String providerFirstName;
    @SerializedName("provider_last_name")
    private String providerLastName;
    /**
     * The Java name differs from the JSON key "map_pin_image_url", so search by the key when
     * tracing where the value comes from.
     */
    @SerializedName("map_pin_image_url")
    private String carImage;
    /**
     * This and the other int flags below hold the server's numeric values unchanged; this class
     * gives no meaning to them.
     */
    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;
    @SerializedName("is_provider_status")
    private int isProviderStatus;
    @SerializedName("is_trip_end")
    private int isTripEnd;
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;
    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;
    @SerializedName("is_cancellation_fee")
    private int isCancellationFee;
    @SerializedName("cancellation_fee")
    private double cancellationFee;
    @SerializedName("is_provider_rated")
    private int isProviderRated;
    /**
     * Unlike the int flags, this arrives as a JSON boolean and is parcelled as a single byte.
     */
    @SerializedName("is_favourite_provider")
    private boolean isFavouriteProvider;
    @SerializedName("trip_type")
    private int tripType;
    @SerializedName("is_fixed_fare")
    private boolean isFixedFare;
    @SerializedName("is_ride_share")
    private boolean isRideShare;
    @SerializedName("is_otp_verification")
    private boolean isOtpVerification;
    /**
     * Kept as an int, so any leading zeros the code might be shown with are not stored.
     */
    @SerializedName("confirmation_code")
    private int confirmationCode;
    @SerializedName("unit")
    private int unit;
    @SerializedName("total_distance")
    private double totalDistance;
    @SerializedName("total_time")
    private double totalTime;
    @SerializedName("total_wait_time")
    private int totalWaitTime;
    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;
    @SerializedName("is_promo_used")
    private int isPromoUsed;
    @SerializedName("promo_id")
    private String promoId;
    /**
     * An int here, while SplitPaymentRequest stores its payment_mode as a String.
     */
    @SerializedName("payment_mode")
    private int paymentMode;
    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("payment_gateway_type")
    private int paymentGatewayType;
    /**
     * Filled from "currencycode", separate from the "currency" key below, and both are kept as
     * plain strings.
     */
    @SerializedName("currencycode")
    private String currencycode;
    @SerializedName("currency")
    private String currency;
    @SerializedName("invoice_number")
    private String invoiceNumber;
    @SerializedName("is_min_fare_used")
    private int isMinFareUsed;
    @SerializedName("distance_cost")
    private double distanceCost;
    @SerializedName("time_cost")
    private double timeCost;
    @SerializedName("waiting_time_cost")
    private double waitingTimeCost;
    @SerializedName("user_miscellaneous_fee")
    private double userMiscellaneousFee;
    @SerializedName("tax_fee")
    private double taxFee;
    @SerializedName("tip_amount")
    private double tipAmount;
    @SerializedName("promo_payment")
    private double promoPayment;
    @SerializedName("wallet_payment")
    private double walletPayment;
    @SerializedName("total")
    private double total;
    @SerializedName("is_tip")
    private boolean isTip;
    /**
     * Each element is a Parcelable SplitPaymentRequest, so the whole list travels inside this
     * Trip's parcel.
     */
    @SerializedName("split_payment_users")
    private ArrayList<SplitPaymentRequest> splitPaymentUsers;

    /**
     * Reads every field in exactly the order writeToParcel writes them. Any field added to one
     * method must be added to the other at the same position, or every later value is read from
     * the wrong place.
     */
    protected Trip(Parcel in) {
        id = in.readString();
        uniqueId = in.readInt();
        userCreateTime = in.readString();
        serverStartTimeForSchedule = in.readString();
        timezone = in.readString();
        sourceAddress = in.readString();
        destinationAddress = in.readString();
        // Reads a generic list using the Double class loader. Null locations survive the trip,
        // because writeList writes a null list as a marker that comes back as null.
        sourceLocation = in.readArrayList(Double.class.getClassLoader());
        destinationLocation = in.readArrayList(Double.class.getClassLoader());
        // Rebuilds the stops through TripStopAddresses.CREATOR. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        tripStopAddresses = in.createTypedArrayList(TripStopAddresses.CREATOR);
        actualTripStopAddress = in.createTypedArrayList(TripStopAddresses.CREATOR);
        providerId = in.readString();
        providerFirstName = in.readString();
        providerLastName = in.readString();
        carImage = in.readString();
        isProviderAccepted = in.readInt();
        isProviderStatus = in.readInt();
        isTripEnd = in.readInt();
        isTripCompleted = in.readInt();
        isTripCancelled = in.readInt();
        isTripCancelledByUser = in.readInt();
        isCancellationFee = in.readInt();
        cancellationFee = in.readDouble();
        isProviderRated = in.readInt();
        // Booleans travel as one byte each, and any non-zero byte reads back as true.
        isFavouriteProvider = in.readByte() != 0;
        tripType = in.readInt();
        isFixedFare = in.readByte() != 0;
        isRideShare = in.readByte() != 0;
        isOtpVerification = in.readByte() != 0;
        confirmationCode = in.readInt();
        unit = in.readInt();
        totalDistance = in.readDouble();
        totalTime = in.readDouble();
        totalWaitTime = in.readInt();
        priceForWaitingTime = in.readDouble();
        isPromoUsed = in.readInt();
        promoId = in.readString();
        paymentMode = in.readInt();
        paymentStatus = in.readInt();
        paymentGatewayType = in.readInt();
        currencycode = in.readString();
        currency = in.readString();
        invoiceNumber = in.readString();
        isMinFareUsed = in.readInt();
        distanceCost = in.readDouble();
        timeCost = in.readDouble();
        waitingTimeCost = in.readDouble();
        userMiscellaneousFee = in.readDouble();
        taxFee = in.readDouble();
        tipAmount = in.readDouble();
        promoPayment = in.readDouble();
        walletPayment = in.readDouble();
        total = in.readDouble();
        isTip = in.readByte() != 0;
        // Read last, matching the final writeTypedList call in writeToParcel.
        splitPaymentUsers = in.createTypedArrayList(SplitPaymentRequest.CREATOR);
    }

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public String getServerStartTimeForSchedule() {
        return serverStartTimeForSchedule;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * Returns the stored list itself, not a copy, and the same holds for the other list getters.
     */
    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public ArrayList<TripStopAddresses> getTripStopAddresses() {
        return tripStopAddresses;
    }

    public ArrayList<TripStopAddresses> getActualTripStopAddress() {
        return actualTripStopAddress;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public String getCarImage() {
        return carImage;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public int getIsCancellationFee() {
        return isCancellationFee;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public boolean isFavouriteProvider() {
        return isFavouriteProvider;
    }

    public int getTripType() {
        return tripType;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }

    public boolean isRideShare() {
        return isRideShare;
    }

    public boolean isOtpVerification() {
        return isOtpVerification;
    }

    public int getConfirmationCode() {
        return confirmationCode;
    }

    public int getUnit() {
        return unit;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public String getPromoId() {
        return promoId;
    }

    /**
     * The only setter in the class; it changes just this local copy.
     */
    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public double getUserMiscellaneousFee() {
        return userMiscellaneousFee;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public double getTotal() {
        return total;
    }

    public boolean isIsTip() {
        return isTip;
    }

    public ArrayList<SplitPaymentRequest> getSplitPaymentUsers() {
        return splitPaymentUsers;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them. This order is the
        // parcel's format, so keep both methods in step.
        dest.writeString(id);
        dest.writeInt(uniqueId);
        dest.writeString(userCreateTime);
        dest.writeString(serverStartTimeForSchedule);
        dest.writeString(timezone);
        dest.writeString(sourceAddress);
        dest.writeString(destinationAddress);
        // Writes the list with a type tag for each element, which lets readArrayList rebuild the
        // Double values.
        dest.writeList(sourceLocation);
        dest.writeList(destinationLocation);
        // Writes each stop through its own writeToParcel; a null list is written as a marker that
        // reads back as null.
        dest.writeTypedList(tripStopAddresses);
        dest.writeTypedList(actualTripStopAddress);
        dest.writeString(providerId);
        dest.writeString(providerFirstName);
        dest.writeString(providerLastName);
        dest.writeString(carImage);
        dest.writeInt(isProviderAccepted);
        dest.writeInt(isProviderStatus);
        dest.writeInt(isTripEnd);
        dest.writeInt(isTripCompleted);
        dest.writeInt(isTripCancelled);
        dest.writeInt(isTripCancelledByUser);
        dest.writeInt(isCancellationFee);
        dest.writeDouble(cancellationFee);
        dest.writeInt(isProviderRated);
        // Stores the boolean as 1 or 0 in a byte, matching the readByte() != 0 test in the
        // constructor.
        dest.writeByte((byte) (isFavouriteProvider ? 1 : 0));
        dest.writeInt(tripType);
        dest.writeByte((byte) (isFixedFare ? 1 : 0));
        dest.writeByte((byte) (isRideShare ? 1 : 0));
        dest.writeByte((byte) (isOtpVerification ? 1 : 0));
        dest.writeInt(confirmationCode);
        dest.writeInt(unit);
        dest.writeDouble(totalDistance);
        dest.writeDouble(totalTime);
        dest.writeInt(totalWaitTime);
        dest.writeDouble(priceForWaitingTime);
        dest.writeInt(isPromoUsed);
        dest.writeString(promoId);
        dest.writeInt(paymentMode);
        dest.writeInt(paymentStatus);
        dest.writeInt(paymentGatewayType);
        dest.writeString(currencycode);
        dest.writeString(currency);
        dest.writeString(invoiceNumber);
        dest.writeInt(isMinFareUsed);
        dest.writeDouble(distanceCost);
        dest.writeDouble(timeCost);
        dest.writeDouble(waitingTimeCost);
        dest.writeDouble(userMiscellaneousFee);
        dest.writeDouble(taxFee);
        dest.writeDouble(tipAmount);
        dest.writeDouble(promoPayment);
        dest.writeDouble(walletPayment);
        dest.writeDouble(total);
        dest.writeByte((byte) (isTip ? 1 : 0));
        dest.writeTypedList(splitPaymentUsers);
    }

    /**
     * Used by Android to unparcel a Trip. The public static CREATOR name is required for the
     * lookup.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };
}
