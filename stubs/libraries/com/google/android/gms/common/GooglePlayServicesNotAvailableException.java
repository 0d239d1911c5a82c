// Stand-in for Google Play Services' GooglePlayServicesNotAvailableException (not served here):
// the checked exception the place picker's IntentBuilder.build declares; never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
