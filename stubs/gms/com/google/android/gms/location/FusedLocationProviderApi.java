// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/** The fused location provider: the newest last known GPS or network location. */
public class FusedLocationProviderApi {

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null || (network != null && network.getTime() > gps.getTime())) {
			return network;
		}
		return gps;
	}
}
