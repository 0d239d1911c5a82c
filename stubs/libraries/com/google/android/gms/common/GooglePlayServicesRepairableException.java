// Stand-in for Google Play Services' GooglePlayServicesRepairableException (not served here):
// the checked exception the place picker's IntentBuilder.build declares; never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
