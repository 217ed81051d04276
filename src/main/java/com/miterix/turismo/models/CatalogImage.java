/*
 * Pairs a numeric id with a Drawable and has no logic; the image stays null until setImage is
 * called.
 */
package com.miterix.turismo.models;

import android.graphics.drawable.Drawable;

public class CatalogImage {
    private int id;
    private Drawable image;

    public CatalogImage() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
