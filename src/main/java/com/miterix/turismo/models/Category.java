/*
 * Holds one category with its id, its parent's id, its name and a stored subcategory count, and
 * implements Parcelable so it can travel in an Intent or Bundle.
 */
package com.miterix.turismo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {
    private int id;
    private int parentId;
    private String name;
    /**
     * Kept as given to the setter; nothing here counts subcategories.
     */
    private int subcategoriesCount;

    public Category() {}

    /**
     * Reads the fields in the order writeToParcel writes them (int, int, string, int); reordering
     * either side shifts every value read after the change.
     */
    private Category(Parcel in) {
        id = in.readInt();
        parentId = in.readInt();
        name = in.readString();
        subcategoriesCount = in.readInt();
    }

    /**
     * Android finds this public static CREATOR by name to rebuild instances from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSubcategoriesCount() {
        return subcategoriesCount;
    }

    public void setSubcategoriesCount(int subcategoriesCount) {
        this.subcategoriesCount = subcategoriesCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parentId);
        dest.writeString(name);
        dest.writeInt(subcategoriesCount);
    }
}
