/*
 * Stand-in for Google Maps (a renderer on Google Play services, which these machines lack): a
 * marker to put on the map.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
