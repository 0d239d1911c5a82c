// Stand-in for Google Play Services' obfuscated parcel reader zzbek (not served here), as the
// existing zzl uses it. Layout read: an object header int (low 16 bits 20293, high 16 bits the
// size of the object's body), then fields, each a header int (low 16 bits the field id, high
// 16 bits the field's size) and its data. A size of 0xFFFF means the real size follows as an int.
package com.google.android.gms.internal;

import android.os.BadParcelableException;
import android.os.Parcel;

public final class zzbek {
    private static final int OBJECT_MAGIC = 20293;

    private zzbek() {
    }

    /** Reads the object header; answers the position where the object ends. */
    public static int zzd(Parcel parcel) {
        int header = parcel.readInt();
        if ((header & 0xFFFF) != OBJECT_MAGIC) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /** Skips the field whose header was just read. */
    public static void zzb(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Reads the int field whose header was just read. */
    public static int zzg(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size != 4) {
            throw new BadParcelableException("Expected size 4 got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
        return parcel.readInt();
    }

    /** Reads the String field whose header was just read (null for an empty field). */
    public static String zzq(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Checks that reading stopped exactly at the object's end. */
    public static void zzaf(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    private static int size(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }
}
