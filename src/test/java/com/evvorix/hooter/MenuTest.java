/*
 * Tests the popup menu behind each screen's "more" button. About opens the About screen, Contact
 * opens a mail chooser with fixed recipient and subject, and Rate opens this app's store page on
 * every screen with the header.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The "more" menu. */
public class MenuTest extends AppTest {

	@Test
	public void aboutUsAndContactUs() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Row 0 starts the About activity directly.
		assertEquals(About.class.getName(), choose(home, 0, "ABOUT US").getComponent().getClassName());

		// Row 1 wraps an ACTION_SEND mail intent in a chooser, so the user picks the mail app.
		Intent chooser = choose(home, 1, "CONTACT US");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Write to us with your issue!", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Customer Care - Hooter", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Every screen's RATE US opens this app's own store page. */
	@Test
	public void rateUsOpensThisAppsStorePageOnEveryScreen() throws Exception {
		// The same menu position must hold RATE US on every header screen.
		for (Activity screen : Screens.headerScreens()) {
			Intent rate = choose(screen, 2, "RATE US");
			assertEquals(screen.getLocalClassName(), Intent.ACTION_VIEW, rate.getAction());
			assertEquals(screen.getLocalClassName(), "market://details?id=com.evvorix.hooter", rate.getDataString());
		}
	}

	/** Opens the menu with the screen's "more" button and taps the row, which must read label. */
	static Intent choose(Activity screen, int row, String label) {
		// Clicking "more" shows a popup window, and its list is found through the latest popup
		// window shown.
		screen.findViewById(R.id.moreButton).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popUpList);
		// The label check makes a change in menu order fail here, rather than as a wrong intent
		// later.
		assertEquals(label, menu.getAdapter().getItem(row));
		shadowOf(menu).performItemClick(row);
		return shadowOf(screen).getNextStartedActivity();
	}
}
