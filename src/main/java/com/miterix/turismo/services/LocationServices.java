/*
 * Keeps one shared device location and hands it to callers that ask for it. getInstance creates a
 * single instance; its constructor registers this object for GPS and network updates and seeds the
 * location from the last known fix. Each call to getInstance also stores the caller's Context,
 * which enableGPS uses to open the location settings screen. Callers queue a listener with
 * waitForLocation, and fireLocationListeners delivers a copy of the stored position to every
 * queued listener and then empties the queue. That happens either at once or when
 * onLocationChanged receives the first fix, after which this object stops its own updates.
 */
package com.miterix.turismo.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.miterix.turismo.TurismoSantaFeApplication;

import java.util.Collection;
import java.util.LinkedList;

public class LocationServices extends android.app.Service implements LocationListener {

    private final Context applicationContext;
    private Context context;

    private static LocationServices Instance = null;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    private LocationManager locationManager;

    // Last known location from the GPS or network provider
    private Location location;

    private Collection<LocationListener> locationListeners = new LinkedList<>();

    /**
     * If neither fine nor coarse location permission is granted, the constructor returns before
     * registering anything and location stays null. Queued listeners are then never called, and
     * getDistanceTo returns 0.
     */
    protected LocationServices(Context context) {
        applicationContext = TurismoSantaFeApplication.getAppContext();
        locationManager = (LocationManager)applicationContext.getSystemService(LOCATION_SERVICE);


        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
        }

        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, this);
        }

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        // if GPS Enabled and no network location yet, get lat/long using GPS Services
        if (isGPSEnabled() && location == null) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only. Later calls reuse it and just replace the
     * stored Context, so enableGPS starts its activity from the Context of the most recent caller.
     */
    public static LocationServices getInstance(Context context) {
        if(Instance == null) {
            Instance = new LocationServices(context);
        }
        Instance.setContext(context);

        return Instance;
    }

    public void enableGPS() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public boolean isGPSEnabled() {
        return applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Stops location updates for the given listener
     * */
    public void removeUpdates(LocationListener locationListener) {
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (this.location == null) {
            this.location = new Location("");
        }
        this.location.setLatitude(location.getLatitude());
        this.location.setLongitude(location.getLongitude());

        fireLocationListeners();

        removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * If a usable position is already stored, the listener is called and dequeued immediately;
     * otherwise it waits for the next onLocationChanged.
     */
    public void waitForLocation(LocationListener locationListener) {
        locationListeners.add(locationListener);
        fireLocationListeners();
    }

    public void fireLocationListeners() {
        // A position counts as usable only if both latitude and longitude are non-zero; latitude 0
        // with longitude -60, for example, keeps listeners queued. Every listener receives the
        // same fresh Location holding only latitude and longitude, so none of them can change the
        // stored one.
        if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            Location locationCopy = new Location("");
            locationCopy.setLatitude(location.getLatitude());
            locationCopy.setLongitude(location.getLongitude());
            for (LocationListener locationListener : locationListeners) {
                locationListener.onLocationChanged(locationCopy);
            }
            locationListeners.clear();
        }
    }

    /**
     * Returns the straight-line distance in meters from the stored position to the given model
     * location. It returns 0 if nothing is stored or if both coordinates are zero; unlike
     * fireLocationListeners, a position with just one zero coordinate is accepted here.
     */
    public float getDistanceTo(com.miterix.turismo.models.Location location) {
        float distance = 0;
        if(this.location != null && (this.location.getLatitude() != 0 || this.location.getLongitude() != 0)) {
            Location destination = new Location("Destination Location");
            destination.setLatitude(location.getLat());
            destination.setLongitude(location.getLng());
            distance = this.location.distanceTo(destination);
        }
        return distance;
    }
}
