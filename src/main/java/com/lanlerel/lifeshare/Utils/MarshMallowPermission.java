/*
 * Wraps runtime permission checks and requests around one Activity. Below API 23 each check
 * returns true at once and each request does nothing. From API 23 on, the outcome of a request
 * arrives in the activity's onRequestPermissionsResult with one of the four request codes below,
 * so callers match on these constants.
 */
package com.lanlerel.lifeshare.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks and requests (Android 6.0 and later); below that every permission is granted.
 */
public class MarshMallowPermission {
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 104;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 105;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 106;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 107;

    private Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForLocation() {
        // Either location permission is enough, so a user who granted only coarse location passes
        // this check.
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestPermissionForLocation() {
        // Both location permissions are requested together, and their answer comes back under code
        // 104.
        request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public void requestPermissionForCamera() {
        request(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForExternalStorage() {
        request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForReadExternalStorage() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestPermissionForReadExternalStorage() {
        request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    private boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String[] permissions, int requestCode) {
        // Below API 23 no dialog is shown and no result callback follows, so a caller waiting for
        // one should check first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
