// Stand-in for Google Play Services' GoogleMap (not served here): draws nothing and keeps the
// markers added to it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final ArrayList<Marker> mMarkers = new ArrayList<>();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** No renderer here: the camera does not move. */
    public void animateCamera(CameraUpdate update) {
    }

    /** Stand-in only (the real map has no such getter): the markers added so far. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }
}
