/*
 * Tests that build a parcel by hand and check that zzl's createFromParcel reads it into a
 * PlaceReport. begin and end frame each field and back-fill its length, and read rewinds and
 * checks that the whole parcel was consumed. The second test writes fields out of order along with
 * an extra one and expects defaults for the fields it leaves out.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class zzlTest {

    private final Parcel parcel = Parcel.obtain();

    private int begin(int id) {
        // Header int with the id in the low 16 bits and the high 16 bits all set, followed by a
        // length word written as 0 for end to fill in.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private void end(int start) {
        int position = parcel.dataPosition();
        // start is just past the length word, so start - 4 is its position; the length is the
        // number of bytes written since start.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(position - start);
        parcel.setDataPosition(position);
    }

    private void string(int id, String value) {
        int start = begin(id);
        parcel.writeString(value);
        end(start);
    }

    private PlaceReport read() {
        parcel.setDataPosition(0);
        PlaceReport report = (PlaceReport) new zzl().createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        return report;
    }

    @Test
    public void readsAPlaceReport() {
        int object = begin(20293);
        // Here the size is packed into the header's high half: field 1, 4 bytes, holding the int
        // that becomes versionCode.
        parcel.writeInt(4 << 16 | 1);
        parcel.writeInt(1);
        string(2, "ChIJplace");
        string(3, "home");
        string(4, "userReported");
        end(object);
        PlaceReport report = read();
        assertEquals(1, report.versionCode);
        assertEquals("ChIJplace", report.placeId);
        assertEquals("home", report.tag);
        assertEquals("userReported", report.source);
    }

    @Test
    public void skipsUnknownFieldsInAnyOrder() {
        int object = begin(20293);
        string(4, "inferredGeofencing");
        parcel.writeInt(8 << 16 | 7);
        parcel.writeLong(42L);
        string(2, "ChIJother");
        end(object);
        PlaceReport report = read();
        assertEquals(0, report.versionCode);
        assertEquals("ChIJother", report.placeId);
        assertEquals(null, report.tag);
        assertEquals("inferredGeofencing", report.source);
    }
}
