/*
 * Tests that SalonDetail's menu and gallery strips start FullScreenImage with the salon's image
 * URLs and contact numbers. It then checks a page's call dialog, which dials a chosen number, its
 * close button, and that each page's clock ticks only while the screen is alive.
 */
package com.evvorix.hooter;

import static com.evvorix.hooter.Salons.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evvorix.hooter.utils.Utils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** SalonDetail's menu and gallery strips open FullScreenImage, a pager with call and close on each page. */
public class FullScreenImageTest extends AppTest {

	@Test
	public void stripsOpenTheirImagesWithCallAndClose() throws Exception {
		// Salon "12" comes from the test backend, and its contacts are what both strips must pass
		// along.
		JSONObject salon = Salons.fetch("12", "");
		String[] contacts = Utils.convertJSONArrayToStringArray(salon.getJSONArray("saloonContact"));
		SalonDetail detail = Salons.open(salon);
		detail.findViewById(R.id.menuImageLayout).performClick();
		Intent menu = shadowOf(detail).getNextStartedActivity();
		assertEquals(FullScreenImage.class.getName(), menu.getComponent().getClassName());
		assertArrayEquals(Utils.convertJSONArrayToStringArray(salon.getJSONArray("menuImages")), menu.getStringArrayExtra("IMAGE_URLS_KEY"));
		assertArrayEquals(contacts, menu.getStringArrayExtra("SALON_CONTACTS_KEY"));
		detail.findViewById(R.id.galleryImageLayout).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertArrayEquals(Utils.convertJSONArrayToStringArray(salon.getJSONArray("clubImages")), gallery.getStringArrayExtra("IMAGE_URLS_KEY"));
		assertArrayEquals(contacts, gallery.getStringArrayExtra("SALON_CONTACTS_KEY"));

		FullScreenImage images = Robolectric.buildActivity(FullScreenImage.class, gallery).setup().get();
		ViewPager pager = (ViewPager) images.findViewById(R.id.pager);
		// This salon's gallery holds one image, so the pager has a single page.
		assertEquals(1, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		page.findViewById(R.id.callButton).performClick();
		Dialog numbers = ShadowDialog.getLatestDialog();
		// The first number shows in the first row, and the third row is hidden, so this salon has
		// fewer than three contacts.
		assertEquals(contacts[0], text(numbers.getWindow().getDecorView(), R.id.phoneNumber1));
		assertEquals(View.GONE, numbers.findViewById(R.id.phoneLayout3).getVisibility());
		// The second row's dial button starts ACTION_DIAL with a tel: URI of that number.
		numbers.findViewById(R.id.dialNumber2).performClick();
		Intent dial = shadowOf(images).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + contacts[1], dial.getDataString());

		// The page's cancel button finishes the whole screen, not just the page.
		page.findViewById(R.id.cancelButton).performClick();
		assertTrue(images.isFinishing());
	}

	/** The first page's clock ticks although a second page was built after it, and stops when the screen is destroyed. */
	@Test
	public void eachPageTicksItsOwnClockUntilTheScreenIsDestroyed() {
		// Two pages and an empty contact list, so the test depends only on the clock and not on
		// any salon data.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImage.class)
				.putExtra("IMAGE_URLS_KEY", new String[] {SalonRowActionsTest.IMG, SalonRowActionsTest.IMG})
				.putExtra("SALON_CONTACTS_KEY", new String[0]);
		ActivityController<FullScreenImage> images = Robolectric.buildActivity(FullScreenImage.class, intent).setup();
		TextView clock = (TextView) ((ViewPager) images.get().findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.timerLabel);
		// Blanking the clock first means any text found after a minute can only come from a tick.
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(clock.getText().toString().isEmpty());

		// After destroy, a minute of idling must leave the blanked clock untouched, so no tick is
		// still scheduled.
		images.destroy();
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("", clock.getText().toString());
	}
}
