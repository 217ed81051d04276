/*
 * Stand-in for Google Maps (a renderer on Google Play services, which these machines lack): the
 * camera move that GoogleMap.moveCamera takes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
