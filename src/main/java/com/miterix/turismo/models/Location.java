/*
 * Carries a latitude and a longitude as doubles and implements Parcelable so the pair can be
 * passed between components.
 */
package com.miterix.turismo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has the same simple name as android.location.Location, so a file that uses both must qualify one
 * of them.
 */
public class Location implements Parcelable {
    private double lat;
    private double lng;

    public Location() {}

    /**
     * Reads lat before lng, the order writeToParcel writes them; swapping either side would
     * silently swap the coordinates.
     */
    private Location(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
