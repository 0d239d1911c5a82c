// Stand-in for Google Play Services' PlaceReport (not served here): the value the existing
// parcel reader zzl builds (version code, place id, tag, source).
package com.google.android.gms.location.places;

public class PlaceReport {
    final int versionCode;
    final String placeId;
    final String tag;
    final String source;

    PlaceReport(int versionCode, String placeId, String tag, String source) {
        this.versionCode = versionCode;
        this.placeId = placeId;
        this.tag = tag;
        this.source = source;
    }
}
