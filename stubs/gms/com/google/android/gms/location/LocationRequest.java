// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.location;

/** A location request; the app only declares a field of this type. */
public class LocationRequest {
}
