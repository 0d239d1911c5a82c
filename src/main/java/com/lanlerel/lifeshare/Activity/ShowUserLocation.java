/*
 * Shows one place on a map. It reads latitude, longitude, name and type from the launching intent
 * and titles the toolbar by type. Only when both coordinates are non-zero does it ask for the map;
 * onMapReady then places a marker titled with the name and zooms to it.
 */
package com.lanlerel.lifeshare.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.PopUtils;

public class ShowUserLocation extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private double latitude, longitude;
    String name,type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_location);
        initViews();
    }

    private void initViews() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        Log.d("latlong", "value1 " + getIntent().getStringExtra("latitude") + " " + getIntent().getStringExtra("longitude"));
        // Coordinates arrive as string extras and are parsed with Double.valueOf.
        latitude = Double.valueOf(getIntent().getStringExtra("latitude"));
        longitude = Double.valueOf(getIntent().getStringExtra("longitude"));
        name=getIntent().getStringExtra("name");

        type=getIntent().getStringExtra("type");

        // "1" titles a donor, "2" a hospital, and any other value a blood bank.
        if(type.equals("1")){
            title.setText("Donor Location");
        }else if(type.equals("2")){
            title.setText("Hospital Location");
        }else{
            title.setText("Blood Bank Location");
        }

        Log.d("latlong", "value1 " + latitude + " " + longitude);
        // Zero in either coordinate counts as no location, so the map is never requested and an
        // alert shows instead.
        if (latitude != 0 && longitude != 0) {
            mapFragment.getMapAsync(this);
        } else {
            PopUtils.showAlertMessage(this, getString(R.string.app_name), "User location not available", null, false);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        LatLng userLocation = new LatLng(latitude, longitude);
        final Marker m=mMap.addMarker(new MarkerOptions().position(userLocation).title(name));
        // Zoom level 15 frames the single marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 15));
        Handler handler = new Handler();

        // The marker's info window opens 1000 ms later on the main thread, so the name shows
        // without a tap.
        handler.postDelayed(new Runnable() {
            public void run() {
                m.showInfoWindow();
            }
        }, 1000);
    }
}
