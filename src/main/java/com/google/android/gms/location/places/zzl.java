/*
 * Rebuilds a PlaceReport from a Parcel by reading tagged fields in a loop until the parcel reaches
 * the end position, collecting a version code and three strings. newArray supplies typed
 * PlaceReport arrays for the same Parcelable contract.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbek;

public final class zzl implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int versionCode = 0;
		// end is a parcel position, and the loop stops once dataPosition reaches it.
		int end = zzbek.zzd(parcel);
		String placeId = null;
		String tag = null;
		String source = null;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch (65535 & header) {
			default: {
				// Ids other than 1 to 4 are handed to zzbek.zzb with their header instead of being
				// stored.
				zzbek.zzb(parcel, header);
				continue;
			}
			case 1:
				versionCode = zzbek.zzg(parcel, header);
				continue;
			case 2:
				placeId = zzbek.zzq(parcel, header);
				continue;
			case 3:
				tag = zzbek.zzq(parcel, header);
				continue;
			case 4: {
				source = zzbek.zzq(parcel, header);
			}
			}
		}
		zzbek.zzaf(parcel, end);
		// Any field absent from the parcel reaches the constructor as 0 or null.
		return new PlaceReport(versionCode, placeId, tag, source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new PlaceReport[size];
	}
}
