/*
 * Holds one name-value pair of strings and implements Parcelable, so arrays of them can be sent as
 * an intent's parcelable array.
 */
package com.miterix.turismo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Metadata implements Parcelable {
    private String name;
    private String value;

    public Metadata() {}

    /**
     * Reads name before value, matching writeToParcel; a null string survives the round trip
     * because Parcel's writeString and readString carry null.
     */
    private Metadata(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild each element of a parcelable array.
     */
    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
