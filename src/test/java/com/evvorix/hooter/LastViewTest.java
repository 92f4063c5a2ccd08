/*
 * Tests the list of recently viewed salons. Views are recorded by opening SalonDetail from
 * SalonList rows. The test checks that the list keeps only the ten newest distinct salons, newest
 * first, that a row opens the detail screen, and that a salon without a numeric rating shows no
 * stars.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The salons last viewed. */
public class LastViewTest extends AppTest {

	@Test
	public void listsTheTenNewestViewedSalonsAndOpensOne() throws Exception {
		SalonList salons = Robolectric.buildActivity(SalonList.class, Screens.salonListIntent(0)).setup().get();
		ListView hair = Screens.list(salons, 0);
		// Views rows 0 to 9 of the Hair tab in order, so Urban Fade (row 9) is the newest of
		// these.
		for (int row = 0; row < 10; row++)
			view(salons, hair, row); // Mane Street, Glow Studio, ... Urban Fade
		((ViewPager) salons.findViewById(R.id.pager)).setCurrentItem(5);
		view(salons, Screens.list(salons, 5), 0); // Ink Theory
		// A second view of Glow Studio moves it to the front rather than adding a copy. That gives
		// 11 distinct salons, newest first: Glow Studio, Ink Theory, then Hair rows 9 down to 2.
		// The cap of ten drops Mane Street (row 0), so row 2, Serene Spa Retreat, ends up at
		// position 9.
		view(salons, hair, 1); // Glow Studio again

		LastView lastView = Robolectric.buildActivity(LastView.class).setup().get();
		ListView list = (ListView) lastView.findViewById(R.id.lastViewList);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Glow Studio", Screens.rowText(list, 0, R.id.salonName));
		assertEquals("Ink Theory", Screens.rowText(list, 1, R.id.salonName));
		assertEquals("Urban Fade", Screens.rowText(list, 2, R.id.salonName));
		assertEquals("Serene Spa Retreat", Screens.rowText(list, 9, R.id.salonName));

		// Position 1 is Ink Theory. It opens with SERVICE_ID "lastview" and its stored JSON, whose
		// saloonId is "6".
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(lastView).getNextStartedActivity();
		assertEquals(SalonDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("lastview", detail.getStringExtra("SERVICE_ID"));
		assertEquals("6", new JSONObject(detail.getStringExtra("SALON_INFO")).getString("saloonId"));
	}

	/** A salon whose rating is not a number opens, and is listed, with no stars. */
	@Test
	public void salonWithoutNumericRatingShowsNoStars() throws Exception {
		// An empty rating string must give zero stars, both on the detail screen and in the
		// recorded row.
		SalonDetail detail = Salons.open(Salons.fetch("3", "").put("saloonRating", ""));
		assertEquals(0f, ((RatingBar) detail.findViewById(R.id.salonDetailRating)).getRating(), 0);
		ListView list = (ListView) Robolectric.buildActivity(LastView.class).setup().get().findViewById(R.id.lastViewList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Serene Spa Retreat", Salons.text(row, R.id.salonName));
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.salonRating)).getRating(), 0);
	}

	/** Taps a salon in a list and creates the detail screen it starts, which records the view. */
	private static void view(SalonList salons, ListView list, int row) {
		shadowOf(list).performItemClick(row);
		// create alone is enough, because the view is recorded while the detail screen is created.
		Robolectric.buildActivity(SalonDetail.class, shadowOf(salons).getNextStartedActivity()).create();
	}
}
