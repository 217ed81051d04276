/*
 * Wraps one phone number string and implements Parcelable, so a set of numbers can be sent as an
 * intent's parcelable array.
 */
package com.miterix.turismo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Phone implements Parcelable {
    private String number;

    public Phone() {}

    /**
     * Reads back the single string that writeToParcel writes; a null number comes back as null.
     */
    private Phone(Parcel in) {
        number = in.readString();
    }

    public static final Creator<Phone> CREATOR = new Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel in) {
            return new Phone(in);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
    }
}
