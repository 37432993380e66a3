/*
 * Describes one participant in a split fare. Gson can build it from the server's keys, and
 * Android's Parcel machinery can copy it through writeToParcel, the Parcel constructor and
 * CREATOR. Only status and paymentMode have setters, so local code can record a participant's new
 * state or chosen payment mode. The other fields come from deserialization or unparcelling.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user sharing a trip's fare; status -1 not invited, 0 waiting, 1 accepted, 2 declined.
 */
public class SplitPaymentRequest implements Parcelable {
    @SerializedName("_id")
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("trip_id")
    private String tripId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("phone")
    private String phone;
    /**
     * Holds one of the codes listed above, kept as the raw int received; nothing here checks its
     * range.
     */
    @SerializedName("status")
    private int status;
    /**
     * A String here, while Trip stores its own payment_mode as an int, so the two must not be
     * compared directly.
     */
    @SerializedName("payment_mode")
    private String paymentMode;
    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("is_trip_end")
    private int isTripEnd;
    @SerializedName("total")
    private double total;
    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later read, and fields then
     * get the wrong values or the read fails.
     */
    protected SplitPaymentRequest(Parcel in) {
        id = in.readString();
        userId = in.readString();
        tripId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        picture = in.readString();
        countryPhoneCode = in.readString();
        phone = in.readString();
        status = in.readInt();
        paymentMode = in.readString();
        paymentStatus = in.readInt();
        isTripEnd = in.readInt();
        total = in.readDouble();
        currencyCode = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getTripId() {
        return tripId;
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

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this local copy; nothing here sends the new status back to the server.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    /**
     * Changes only this local copy; the value is not checked.
     */
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public double getTotal() {
        return total;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, ints and a double, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them back; a String written
        // as null is read back as null.
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(tripId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(picture);
        dest.writeString(countryPhoneCode);
        dest.writeString(phone);
        dest.writeInt(status);
        dest.writeString(paymentMode);
        dest.writeInt(paymentStatus);
        dest.writeInt(isTripEnd);
        dest.writeDouble(total);
        dest.writeString(currencyCode);
    }

    /**
     * Android uses this to rebuild instances from a parcel, and Trip uses it to rebuild its
     * splitPaymentUsers list. Keep it public, static and named CREATOR, or unparcelling fails.
     */
    public static final Creator<SplitPaymentRequest> CREATOR = new Creator<SplitPaymentRequest>() {
        @Override
        public SplitPaymentRequest createFromParcel(Parcel in) {
            return new SplitPaymentRequest(in);
        }

        @Override
        public SplitPaymentRequest[] newArray(int size) {
            return new SplitPaymentRequest[size];
        }
    };
}
