// Stand-in for Google Play Services' PlacePicker (not served here): build() gives the Intent to
// start for a result; whoever plays the picker answers with the chosen place's name, latitude and
// longitude as extras (EXTRA_* below), and getPlace reads them back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** The place's name, a String (or CharSequence). */
    public static final String EXTRA_PLACE_NAME = "place_name";
    /** The place's latitude, a double. */
    public static final String EXTRA_PLACE_LATITUDE = "place_latitude";
    /** The place's longitude, a double. */
    public static final String EXTRA_PLACE_LONGITUDE = "place_longitude";

    public static class IntentBuilder {
        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    /** The place in the picker's answer, or null if it holds no latitude and longitude. */
    public static Place getPlace(Intent intent, Context context) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_LATITUDE) || !intent.hasExtra(EXTRA_PLACE_LONGITUDE)) {
            return null;
        }
        CharSequence name = intent.getCharSequenceExtra(EXTRA_PLACE_NAME);
        final CharSequence placeName = name == null ? "" : name;
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return placeName;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
