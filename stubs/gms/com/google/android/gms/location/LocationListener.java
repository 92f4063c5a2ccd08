// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.location;

import android.location.Location;

/** Receives the fixes asked for with FusedLocationProviderApi.requestLocationUpdates. */
public interface LocationListener {

	void onLocationChanged(Location location);
}
