/*
 * Tests the map screen that shows one user's location. A hospital profile passes its stored
 * coordinates and type to it, the toolbar title follows the type, and the map gets a marker titled
 * with the name. map waits for the fragment's asynchronous callback by settling, then returns the
 * captured map; show launches the screen directly with chosen extras. A user without coordinates
 * is refused on the profile screen, and a latitude of "0" is refused on the map screen, which then
 * adds no marker.
 */
package com.lanlerel.lifeshare.Activity;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShowUserLocationTest extends AppTestCase {

    private static GoogleMap map(ShowUserLocation screen) {
        // A one-element array lets the anonymous callback hand out the map; it stays null if the
        // callback has not run once settle returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap ready) {
                        map[0] = ready;
                    }
                });
        settle();
        return map[0];
    }

    private static String title(ShowUserLocation screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Signs in as a separate donor first, so the profile shown belongs to someone else. The user
     * id extra is an int, so the string id is parsed.
     */
    private DonorProfileDetailActivity profileOf(String userId, String name) throws Exception {
        signIn(register("1", "Me", "me@example.com", "O+"), "1", "Me");
        return launch(DonorProfileDetailActivity.class, new Intent(app, DonorProfileDetailActivity.class)
                .putExtra("UserID", Integer.parseInt(userId)).putExtra("name", name));
    }

    private ShowUserLocation show(String type, String latitude) {
        return launch(ShowUserLocation.class, new Intent(app, ShowUserLocation.class).putExtra("type", type)
                .putExtra("name", "X").putExtra("latitude", latitude).putExtra("longitude", "77.594600"));
    }

    @Test
    public void hospitalLocationShowsAMarkerOnTheMap() throws Exception {
        String hospital = register("2", "City Hospital", "city@example.com", "");
        // Coordinates set on the backend come back as six-decimal strings, and the profile passes
        // them on unchanged as extras.
        backend("updateUser", "userId", hospital, "latitude", "12.990000", "longitude", "77.600000");
        DonorProfileDetailActivity profile = profileOf(hospital, "City Hospital");
        profile.findViewById(R.id.llLocation).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals("12.990000", intent.getStringExtra("latitude"));
        // The type extra is the user type as a string, "2" for a hospital, which selects the
        // "Hospital Location" title.
        assertEquals("2", intent.getStringExtra("type"));
        ShowUserLocation screen = launch(ShowUserLocation.class, intent);
        assertEquals("Hospital Location", title(screen));
        Marker marker = map(screen).getMarkers().get(0);
        assertEquals("City Hospital", marker.getTitle());
        // Compared within 1e-6, since the extras are parsed into doubles.
        assertEquals(12.99, marker.getPosition().latitude, 1e-6);
        assertEquals(77.6, marker.getPosition().longitude, 1e-6);
    }

    @Test
    public void titleFollowsTheType() {
        // Types "1" and "3" give the donor and blood bank titles.
        assertEquals("Donor Location", title(show("1", "12.971600")));
        assertEquals("Blood Bank Location", title(show("3", "12.971600")));
    }

    @Test
    public void missingLocationIsRefused() throws Exception {
        // Registered straight through the backend with no latitude or longitude, so the profile
        // has no location to open.
        String bank = backend("registerUser", "user_type", "3", "fname", "Red Bank", "email", "red@example.com",
                "password", "secret123").getString("userId");
        DonorProfileDetailActivity profile = profileOf(bank, "Red Bank");
        profile.findViewById(R.id.llLocation).performClick();
        assertEquals("User location not available", alertText());
        assertNull(shadowOf(profile).getNextStartedActivity());
        // A latitude of "0" counts as no location.
        ShowUserLocation screen = show("3", "0");
        assertEquals("User location not available", alertText());
        assertEquals(0, map(screen).getMarkers().size());
    }
}
