// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.location;

/** A location request; the stand-in hands on every fix the providers give. */
public class LocationRequest {

	public static LocationRequest create() {
		return new LocationRequest();
	}
}
