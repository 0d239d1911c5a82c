// Stand-in for Google Play Services' GoogleApiClient (not served here): only a type; the app
// keeps a field of it and never calls it.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
