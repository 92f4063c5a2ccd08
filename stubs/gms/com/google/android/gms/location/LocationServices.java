// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** Entry point of the location API. */
public class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
