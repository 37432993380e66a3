/*
 * Describes one stop on a trip. Gson can build it from "address" and "location", and Android's
 * Parcel machinery can copy it. Trip embeds lists of these stops and rebuilds them through
 * CREATOR.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A stop on the trip; location is [lat, lng].
 */
public class TripStopAddresses implements Parcelable {
    @SerializedName("address")
    private String address;
    @SerializedName("location")
    private List<Double> location;

    /**
     * Reads the address, then the location, in the same order writeToParcel writes them.
     */
    protected TripStopAddresses(Parcel in) {
        address = in.readString();
        // Rebuilds the coordinate list using the Double class loader; a null list written by
        // writeList reads back as null.
        location = in.readArrayList(Double.class.getClassLoader());
    }

    public String getAddress() {
        return address;
    }

    public List<Double> getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        // Writes the list with a type tag for each element so that readArrayList can restore the
        // Double values.
        dest.writeList(location);
    }

    /**
     * Trip passes this to createTypedArrayList to rebuild its stop lists.
     */
    public static final Creator<TripStopAddresses> CREATOR = new Creator<TripStopAddresses>() {
        @Override
        public TripStopAddresses createFromParcel(Parcel in) {
            return new TripStopAddresses(in);
        }

        @Override
        public TripStopAddresses[] newArray(int size) {
            return new TripStopAddresses[size];
        }
    };
}
