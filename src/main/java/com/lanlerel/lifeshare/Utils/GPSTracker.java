package com.lanlerel.lifeshare.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Tells whether a location provider is on and gives the last known location.
 */
public class GPSTracker {

    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return true when the GPS or the network location provider is enabled
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return the last known location (GPS first, then network), or null when there is none or no permission
     */
    public Location getLocation() {
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
