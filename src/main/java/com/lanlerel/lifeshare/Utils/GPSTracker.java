package com.lanlerel.lifeshare.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

/**
 * Tells whether a location provider is on and gives the last known location.
 */
public class GPSTracker {
    private static final String TAG = "GPSTracker";

    private Context context;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * @return true when the GPS or the network location provider is enabled
     */
    public boolean canGetLocation() {
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return false;
        }
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, "could not read the location providers", e);
            return false;
        }
    }

    /**
     * @return the last known location (GPS first, then network), or null when there is none or no permission
     */
    public Location getLocation() {
        LocationManager locationManager = getLocationManager();
        if (locationManager == null || !hasLocationPermission()) {
            return location;
        }
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps != null) {
                location = gps;
            } else if (network != null) {
                location = network;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
        } catch (Exception e) {
            Log.e(TAG, "could not get the location", e);
        }
        return location;
    }

    private LocationManager getLocationManager() {
        if (context == null) {
            return null;
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
