// Stand-in for Google Play Services' Place (not served here): the place chosen in the place
// picker, as PlacePicker.getPlace reads it back.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
