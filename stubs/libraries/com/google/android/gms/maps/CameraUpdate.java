// Stand-in for Google Play Services' CameraUpdate (not served here): a camera move, made by
// CameraUpdateFactory; there is no renderer here to apply it.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
