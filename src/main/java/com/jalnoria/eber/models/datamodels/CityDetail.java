/*
 * Gson target for a city that can also be passed through a Parcel, for example inside an Intent
 * extra or Bundle; the parcel constructor and writeToParcel copy the same nine fields in the same
 * order.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A served city; the promo flags are 0 when a promo may not be used with that payment mode.
 */
public class CityDetail implements Parcelable {
    @SerializedName("_id")
    private String id;
    @SerializedName("cityname")
    private String cityname;
    @SerializedName("countryid")
    private String countryid;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("is_promo_apply_for_card")
    private int isPromoApplyForCard;
    @SerializedName("is_promo_apply_for_cash")
    private int isPromoApplyForCash;
    @SerializedName("is_bidding")
    private int isBidding;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    /**
     * Reads must follow writeToParcel exactly, as Parcel values carry no names: swapping the two
     * promo reads would silently give the card flag the cash value.
     */
    protected CityDetail(Parcel in) {
        // readString returns null where null was written, so absent JSON strings survive the round
        // trip.
        id = in.readString();
        cityname = in.readString();
        countryid = in.readString();
        timezone = in.readString();
        isPromoApplyForCard = in.readInt();
        isPromoApplyForCash = in.readInt();
        isBidding = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getId() {
        return id;
    }

    public String getCityname() {
        return cityname;
    }

    public String getCountryid() {
        return countryid;
    }

    public String getTimezone() {
        return timezone;
    }

    public int getIsPromoApplyForCard() {
        return isPromoApplyForCard;
    }

    public int getIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }

    public int getIsBidding() {
        return isBidding;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means a matching write here and read in the constructor, at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cityname);
        dest.writeString(countryid);
        dest.writeString(timezone);
        dest.writeInt(isPromoApplyForCard);
        dest.writeInt(isPromoApplyForCash);
        dest.writeInt(isBidding);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel; newArray
     * backs typed array reads.
     */
    public static final Creator<CityDetail> CREATOR = new Creator<CityDetail>() {
        @Override
        public CityDetail createFromParcel(Parcel in) {
            return new CityDetail(in);
        }

        @Override
        public CityDetail[] newArray(int size) {
            return new CityDetail[size];
        }
    };
}
