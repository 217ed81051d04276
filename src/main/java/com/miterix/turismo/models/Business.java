/*
 * Holds one business as plain mutable data: a no-argument constructor plus a getter and setter for
 * each field, with no checks, so any field stays zero or null until its setter runs.
 */
package com.miterix.turismo.models;

public class Business {
    private int id;
    private String name;
    private String description;
    private String site;
    private String email;
    /**
     * Business itself is not Parcelable, but each Metadata element is, so this array can be put in
     * an intent on its own.
     */
    private Metadata[] metadata;

    public Business() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Metadata[] getMetadata() {
        return metadata;
    }

    /**
     * Stores the caller's array reference, so later changes to its elements show through
     * getMetadata as well.
     */
    public void setMetadata(Metadata[] metadata) {
        this.metadata = metadata;
    }
}
