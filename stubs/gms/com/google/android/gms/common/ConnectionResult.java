// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.common;

/** The result of connecting a GoogleApiClient. */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
