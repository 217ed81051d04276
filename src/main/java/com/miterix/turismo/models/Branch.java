/*
 * Holds one branch of a business and moves it between Android components as a Parcelable. The
 * private Parcel constructor, reached through CREATOR, must read fields in exactly the order
 * writeToParcel writes them: id, businessId, address, description, headquarters, location, the
 * three flags, the raw delete-date string and metadata. The delete date is kept twice: as the raw
 * string that travels in the parcel, and as the Date that getDateFromString parses from it.
 * setDeleteDate updates both. Business and phones are not part of the parcel, so a Branch rebuilt
 * from one has business null and phones set to the empty default array.
 */
package com.miterix.turismo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;

public class Branch implements Parcelable {
    private int id;
    private int businessId;
    private String address;
    private String description;
    private boolean headquarters;
    private Location location;
    private boolean userFavorited;
    private boolean hasAdvertising;
    private boolean hasCardImage;
    private Date deleteDate;
    private Metadata[] metadata;

    private String unformatDeleteDate;
    private Business business;
    /**
     * Starts as an empty array rather than null, so callers can loop over phones on a Branch that
     * never had them set, including one rebuilt from a parcel.
     */
    private Phone[] phones = new Phone[0];

    public Branch() {}

    private Branch(Parcel in) {
        id = in.readInt();
        businessId = in.readInt();
        address = in.readString();
        description = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, matching the writes in
        // writeToParcel.
        headquarters = in.readByte() >= 1;
        location = in.readParcelable(getClass().getClassLoader());

        userFavorited = in.readByte() >= 1;
        hasAdvertising = in.readByte() >= 1;
        hasCardImage = in.readByte() >= 1;
        unformatDeleteDate = in.readString();
        // The Date itself is never parcelled; it is parsed again from the raw string so the two
        // stay consistent.
        deleteDate = getDateFromString(unformatDeleteDate);

        // readParcelableArray always returns a Parcelable[], so copy it into a Metadata[]
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        metadata = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, Metadata[].class);
    }

    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };

    /**
     * Keeps only the digits of the string and reads them as milliseconds since the epoch, so
     * "x-42y" becomes "42" and gives 42 ms; a minus sign is dropped as well. Null input, a string
     * with no digits, or more digits than fit in a long all throw inside the try, and the result
     * is null.
     */
    private Date getDateFromString(String unformatDeleteDate) {
        Date date = null;
        try {
            long milliseconds = Long.parseLong(unformatDeleteDate.replaceAll("\\D", ""));
            date = new Date(milliseconds);
        } catch (Exception c) {
            c.printStackTrace();
        }
        return date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getHeadquarters() {
        return headquarters;
    }

    public void setHeadquarters(boolean headquarters) {
        this.headquarters = headquarters;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean getUserFavorited() {
        return userFavorited;
    }

    public void setUserFavorited(boolean userFavorited) {
        this.userFavorited = userFavorited;
    }

    public boolean getHasAdvertisings() {
        return hasAdvertising;
    }

    public void setHasAdvertising(boolean hasAdvertising) {
        this.hasAdvertising = hasAdvertising;
    }

    public boolean getHasCardImage() {
        return hasCardImage;
    }

    public void setHasCardImage(boolean hasCardImage) {
        this.hasCardImage = hasCardImage;
    }

    public Date getDeleteDate() {
        return deleteDate;
    }

    /**
     * Takes the raw server string rather than a Date, so the raw form is kept for parcelling and
     * the Date is derived from it.
     */
    public void setDeleteDate(String deleteDate) {
        unformatDeleteDate = deleteDate;
        this.deleteDate = getDateFromString(deleteDate);
    }

    public Metadata[] getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata[] metadata) {
        this.metadata = metadata;
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public Phone[] getPhones() {
        return phones;
    }

    public void setPhones(Phone[] phones) {
        this.phones = phones;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(businessId);
        dest.writeString(address);
        dest.writeString(description);
        dest.writeByte((byte) (headquarters ? 1 : 0));
        dest.writeParcelable(location, flags);

        dest.writeByte((byte) (userFavorited ? 1 : 0));
        dest.writeByte((byte) (hasAdvertising ? 1 : 0));
        dest.writeByte((byte) (hasCardImage ? 1 : 0));
        // The raw string, not the parsed Date, is written; the Parcel constructor parses it again
        // on the way back.
        dest.writeString(unformatDeleteDate);
        dest.writeParcelableArray(metadata, flags);
    }
}
