package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbek;

public final class zzl implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int intField = 0;
		int end = zzbek.zzd(parcel);
		String firstString = null;
		String secondString = null;
		String thirdString = null;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch (65535 & header) {
			default: {
				zzbek.zzb(parcel, header);
				continue;
			}
			case 1:
				intField = zzbek.zzg(parcel, header);
				continue;
			case 2:
				firstString = zzbek.zzq(parcel, header);
				continue;
			case 3:
				secondString = zzbek.zzq(parcel, header);
				continue;
			case 4: {
				thirdString = zzbek.zzq(parcel, header);
			}
			}
		}
		zzbek.zzaf(parcel, end);
		return new PlaceReport(intField, firstString, secondString, thirdString);
	}

	@Override
	public final Object[] newArray(int size) {
		return new PlaceReport[size];
	}
}
