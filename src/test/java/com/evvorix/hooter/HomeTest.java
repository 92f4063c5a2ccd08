/*
 * Tests that Home lists nine services in a fixed order and that a row opens SalonList on the tab
 * with the same index. It also tests that the clock label shows the current time and moves on each
 * minute, and that every screen with a clock stops it when closed.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Home's service list; the clock, on every screen that shows it. */
public class HomeTest extends AppTest {

	@Test
	public void serviceRowOpensSalonListOnThatTab() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView services = (ListView) home.findViewById(R.id.servicesList);
		String[] names = { "HAIR SERVICE", "FACE & BODY", "SPA", "MAKEUP & BRIDAL", "MEDISPA", "TATTOO & PIERCING",
				"NAILS", "TUTORIALS", "OFFERS" };
		assertEquals(names.length, services.getAdapter().getCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], Screens.rowText(services, i, R.id.serviceName));

		// Row 3 is MAKEUP & BRIDAL. It starts SalonList with an empty LAUNCH_TYPE, and the list
		// opens on tab 3.
		shadowOf(services).performItemClick(3);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SalonList.class.getName(), next.getComponent().getClassName());
		assertEquals("", next.getStringExtra("LAUNCH_TYPE"));
		SalonList salons = Robolectric.buildActivity(SalonList.class, next).setup().get();
		assertEquals(3, ((ViewPager) salons.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void clockShowsTheTimeAndMovesOnEachMinute() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		TextView clock = (TextView) home.findViewById(R.id.timerLabel);
		// A short idle lets the first clock update run before the text is compared.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(now(), clock.getText().toString());
		// After a further minute, the label must match the new current time.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(now(), clock.getText().toString());
	}

	@Test
	public void clockStopsWhenItsScreenIsClosed() throws Exception {
		Intent detail = new Intent().putExtra("SALON_INFO", Salons.fetch("3", "").toString()).putExtra("SERVICE_ID", "1");
		// Six screens with a clock label, each built with the extras it needs in order to start.
		ActivityController<?>[] screens = { Robolectric.buildActivity(Home.class),
				Robolectric.buildActivity(SalonList.class, Screens.salonListIntent(0)),
				Robolectric.buildActivity(SalonSearchResults.class, Screens.searchIntent("Hair")),
				Robolectric.buildActivity(LastView.class), Robolectric.buildActivity(SalonDetail.class, detail),
				Robolectric.buildActivity(UserProfile.class) };
		for (ActivityController<?> screen : screens) {
			TextView clock = (TextView) screen.setup().get().findViewById(R.id.timerLabel);
			// The screen is fully torn down before its label is given a marker text.
			screen.pause().stop().destroy();
			clock.setText("closed");
			// 61 seconds passes at least one minute boundary, so a tick still scheduled would
			// replace "closed".
			ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
			assertEquals(screen.get().getLocalClassName(), "closed", clock.getText().toString());
		}
	}

	private static String now() {
		// The screens show am/pm in lower case, so the expected text is lowered to match.
		return new SimpleDateFormat("hh:mm aa", Locale.US).format(new Date()).toLowerCase(Locale.US);
	}
}
