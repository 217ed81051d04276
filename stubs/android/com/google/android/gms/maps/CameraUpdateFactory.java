/*
 * Stand-in for Google Maps (a renderer on Google Play services, which these machines lack): makes
 * the camera moves that GoogleMap.moveCamera takes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
