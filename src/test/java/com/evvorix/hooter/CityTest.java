/*
 * Tests the city picker that opens from the location label. The Splash screen runs first to cache
 * the city list, and each test then checks the dialog's rows, what cancel and a pick do to the
 * label and the saved preferences, and that SalonList reloads its current tab for the new city.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the city from the location label, on Home and on SalonList. */
public class CityTest extends AppTest {

	/** The launcher caches the cities, as on a first start. */
	@Before
	public void cacheCities() throws Exception {
		// Waiting until Splash starts its next screen means its city download has finished and
		// been cached before Home reads it.
		waitForStarted(Robolectric.buildActivity(Splash.class).setup().get());
	}

	@Test
	public void homeListsTheCachedCitiesAndSavesTheChosenOne() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		TextView label = (TextView) home.findViewById(R.id.locationLabel);
		// With nothing chosen yet, the label shows the default city, New Delhi.
		assertEquals("New Delhi", label.getText().toString());

		Dialog dialog = open(label);
		RadioGroup cities = (RadioGroup) dialog.findViewById(R.id.radioGroup);
		assertEquals("New Delhi", ((RadioButton) cities.getChildAt(0)).getText().toString());
		assertTrue(((RadioButton) cities.getChildAt(0)).isChecked());
		assertEquals("Mumbai", ((RadioButton) cities.getChildAt(2)).getText().toString());
		// Cancel must close the dialog and leave the saved city unchanged.
		dialog.findViewById(R.id.cancelButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("New Delhi", prefs(home).locationName);

		dialog = open(label);
		// Choosing a radio button closes the dialog straight away, with no confirm step. The
		// assertions below show that this button is Mumbai, whose saved id is "2".
		dialog.findViewById(R.id.radioGroup).findViewById(10001).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Mumbai", label.getText().toString());
		assertEquals("Mumbai", prefs(home).locationName);
		assertEquals("2", prefs(home).locationId);
	}

	@Test
	public void salonListReloadsItsTabForTheChosenCity() throws Exception {
		SalonList salons = Robolectric.buildActivity(SalonList.class, Screens.salonListIntent(0)).setup().get();
		// The first Hair row of the default city must arrive before the switch, so that the later
		// wait truly sees a reload.
		waitFor(() -> "Mane Street".equals(Screens.rowText(Screens.list(salons, 0), 0, R.id.salonName)));

		Dialog dialog = open((TextView) salons.findViewById(R.id.locationLabel));
		dialog.findViewById(R.id.radioGroup).findViewById(10001).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Mumbai", ((TextView) salons.findViewById(R.id.locationLabel)).getText().toString());
		// The same tab reloads for Mumbai, so its first row changes to that city's salon.
		waitFor(() -> "Bandra Blowout".equals(Screens.rowText(Screens.list(salons, 0), 0, R.id.salonName)));
		assertEquals("2", prefs(salons).locationId);
	}

	private static Dialog open(TextView label) {
		label.performClick();
		return ShadowDialog.getLatestDialog();
	}
}
