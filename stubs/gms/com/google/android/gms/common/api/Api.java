// Stand-in for Google Play services' client library, over Android's LocationManager.

package com.google.android.gms.common.api;

/** An API a GoogleApiClient can be built with. */
public final class Api {
}
