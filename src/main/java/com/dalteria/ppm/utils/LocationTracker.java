/*
 * Holds one current Location, read by the two getters. The constructor seeds it from cached fixes
 * and then subscribes to passive updates, and onLocationChanged replaces it from then on. Nothing
 * is read or subscribed unless fine or coarse location permission is granted. stopUsingTracker
 * removes the listener again.
 */
package com.dalteria.ppm.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/** The device's cached fix, then the passive provider's until stopUsingTracker; without one 0, 0. */
public class LocationTracker implements LocationListener {
    private final LocationManager locationManager;
    private Location location;

    /**
     * requestLocationUpdates without a Looper argument uses the calling thread's Looper, so the
     * constructor must run on a thread that has one, such as the main thread.
     */
    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Each non-null fix overwrites the one before, so the fix kept comes from the last
                // provider in getProviders order that has a cached fix, whichever one is newest.
                location = last != null ? last : location;
            }
            // Updates arrive at most every 60000 ms and after 500 m of movement; the passive
            // provider only relays fixes that other requests produce.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000, 500, this);
        }
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void stopUsingTracker() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
