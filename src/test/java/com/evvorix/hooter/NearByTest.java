/*
 * Tests the near-by button on the four header screens through Robolectric's location manager. With
 * a known last location, it starts SalonList in NEAR_BY mode with that latitude and longitude, and
 * the list shows distances from that point. With no location and GPS off, it asks the user to open
 * location settings. A tap made before the screen starts waits for the first fix.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The near-by button on Home, SalonList, SalonSearchResults and LastView. */
public class NearByTest extends AppTest {

	@Test
	public void nearByOpensTheListAroundTheDevicesLastLocation() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.632);
		here.setLongitude(77.218);
		here.setTime(System.currentTimeMillis());
		// A recent GPS fix is given as the last known location, so the button has a position at
		// once.
		device().setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent nearBy = null;
		for (Activity screen : Screens.headerScreens()) {
			screen.findViewById(R.id.nearbyButton).performClick();
			nearBy = shadowOf(screen).getNextStartedActivity();
			String name = screen.getLocalClassName();
			assertEquals(name, SalonList.class.getName(), nearBy.getComponent().getClassName());
			assertEquals(name, "NEAR_BY", nearBy.getStringExtra("LAUNCH_TYPE"));
			// The coordinates travel as strings in the intent extras.
			assertEquals(name, "28.632", nearBy.getStringExtra("SALON_LAT_KEY"));
			assertEquals(name, "77.218", nearBy.getStringExtra("SALON_LONG_KEY"));
		}

		// Salons are sorted nearest first, with distances in km to one decimal place from the
		// given point.
		SalonList list = Robolectric.buildActivity(SalonList.class, nearBy).setup().get();
		ListView hair = Screens.list(list, 0);
		assertEquals("Mane Street", Screens.rowText(hair, 0, R.id.salonName));
		assertEquals("0.1 km", Screens.rowText(hair, 0, R.id.directnButton));
		assertEquals("Crown & Comb", Screens.rowText(hair, 1, R.id.salonName));
		assertEquals("0.2 km", Screens.rowText(hair, 1, R.id.directnButton));
	}

	@Test
	public void withNoLocationAndGpsOffItAsksToEnableLocationServices() throws Exception {
		// GPS disabled and no last location leaves nothing to use, so the dialog is expected
		// instead of a list.
		device().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		for (Activity screen : Screens.headerScreens()) {
			screen.findViewById(R.id.nearbyButton).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getLocalClassName(),
					"Please go to settings and enable location services to use this feature.",
					shadowOf(dialog).getMessage().toString());
			// Nothing must start until the user answers the dialog.
			assertNull(shadowOf(screen).getNextStartedActivity());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling lets the work posted by the click run before the started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen.getLocalClassName(), Settings.ACTION_LOCATION_SOURCE_SETTINGS,
					shadowOf(screen).getNextStartedActivity().getAction());
		}
	}

	/** A tap before the client connects, then no fix until the GPS gives one: the list opens on that fix. */
	@Test
	public void nearByWaitsForTheClientAndTheFirstFix() throws Exception {
		// Screens are only created, not started, so each tap comes before the location client can
		// connect.
		ActivityController<?>[] screens = { Robolectric.buildActivity(Home.class).create(),
				Robolectric.buildActivity(SalonList.class, Screens.salonListIntent(0)).create(),
				Robolectric.buildActivity(SalonSearchResults.class, Screens.searchIntent("Hair")).create(),
				Robolectric.buildActivity(LastView.class).create() };
		for (ActivityController<?> screen : screens) {
			screen.get().findViewById(R.id.nearbyButton).performClick();
			// Starting the screen after the tap must not launch the list while there is still no
			// fix.
			screen.start();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(screen.get()).getNextStartedActivity());
		}
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.632);
		here.setLongitude(77.218);
		here.setTime(System.currentTimeMillis());
		// One simulated fix has to reach all four waiting screens, and each then opens its list.
		device().simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		for (ActivityController<?> screen : screens) {
			Intent nearBy = shadowOf(screen.get()).getNextStartedActivity();
			assertEquals("NEAR_BY", nearBy.getStringExtra("LAUNCH_TYPE"));
			assertEquals("28.632", nearBy.getStringExtra("SALON_LAT_KEY"));
		}
	}

	/**
	 * Robolectric's shadow of the system location manager, used to set fixes and provider state.
	 */
	private static ShadowLocationManager device() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}
}
