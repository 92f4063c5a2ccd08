// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** The fused location provider over the GPS and network providers; like the real one, it needs a connected client. */
public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<LocationListener, android.location.LocationListener>();

	/** The newest last known GPS or network location. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = manager(client);
		Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null || (network != null && network.getTime() > gps.getTime())) {
			return network;
		}
		return gps;
	}

	/** Hands each new GPS or network fix to the listener on the main looper, until it is removed. */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener update = listener::onLocationChanged;
		updates.put(listener, update);
		// The request's interval and priority are ignored, and every fix from either provider is
		// passed on, unlike the real fused provider.
		manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, update, Looper.getMainLooper());
		manager(client).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, update, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener update = updates.remove(listener);
		if (update != null) {
			manager(client).removeUpdates(update);
		}
	}

	private static LocationManager manager(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
