// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.common;

import android.content.Context;

/** Play services availability: always available here. */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Unlike Play services, this does not check the device, so it never reports services as
		// missing or outdated.
		return ConnectionResult.SUCCESS;
	}
}
