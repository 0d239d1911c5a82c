// Stand-in for Google Play Services' OnMapReadyCallback (not served here): told when the map of
// a SupportMapFragment is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
