/*
 * Holds one country record that Gson maps from JSON keys to fields, and moves it between Android
 * components as a Parcelable. A Parcel carries values by position with no keys, so the Parcel
 * constructor and writeToParcel must handle the same fields in the same order. The static CREATOR
 * is what the platform calls to rebuild an instance, and that includes the nested list of
 * CityDetail entries, which CityDetail's own CREATOR rebuilds.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Country implements Parcelable {

    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String countryName;
    @SerializedName("alpha2")
    private String countryCode;
    @SerializedName("code")
    private String countryPhoneCode;
    @SerializedName("is_referral")
    private boolean isReferral;
    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;
    @SerializedName("phone_number_length")
    private int phoneNumberLength;
    @SerializedName("countryname")
    private String serviceCountryName;
    @SerializedName("city_list")
    private ArrayList<CityDetail> cityList;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side misaligns every later read, so an int could end up read from string
     * data.
     */
    protected Country(Parcel in) {
        id = in.readString();
        countryName = in.readString();
        countryCode = in.readString();
        countryPhoneCode = in.readString();
        // The boolean travels as a single byte, so any non-zero byte reads back as true.
        isReferral = in.readByte() != 0;
        phoneNumberMinLength = in.readInt();
        phoneNumberLength = in.readInt();
        serviceCountryName = in.readString();
        // createTypedArrayList builds each element through CityDetail.CREATOR. A null list written
        // by writeTypedList comes back as null, not as an empty list.
        cityList = in.createTypedArrayList(CityDetail.CREATOR);
    }


    public ArrayList<CityDetail> getCityList() {
        return cityList;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getId() {
        return id;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public String getServiceCountryName() {
        return serviceCountryName;
    }

    public boolean isReferral() {
        return isReferral;
    }

    public void setCityList(ArrayList<CityDetail> cityList) {
        this.cityList = cityList;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }

    public void setReferral(boolean referral) {
        isReferral = referral;
    }

    public void setServiceCountryName(String serviceCountryName) {
        this.serviceCountryName = serviceCountryName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor that the parcel would need to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(countryName);
        dest.writeString(countryCode);
        dest.writeString(countryPhoneCode);
        // Mirrors readByte in the constructor: true is written as 1 and false as 0.
        dest.writeByte((byte) (isReferral ? 1 : 0));
        dest.writeInt(phoneNumberMinLength);
        dest.writeInt(phoneNumberLength);
        dest.writeString(serviceCountryName);
        // Written last to match the constructor, which reads the city list after
        // serviceCountryName.
        dest.writeTypedList(cityList);
    }

    /**
     * The platform uses this to rebuild Country objects and arrays of them from a Parcel. newArray
     * only allocates, leaving every slot null.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
