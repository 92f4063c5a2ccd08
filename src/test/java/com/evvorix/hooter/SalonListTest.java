package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.DistanceComparator;
import com.evvorix.hooter.utils.OfferTutsDistanceComparator;
import com.evvorix.hooter.utils.OfferTutsRatingComparator;
import com.evvorix.hooter.utils.RatingComparator;
import com.evvorix.hooter.utils.VolleySingleton;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** SalonList's nine tabs, paging, filter, sort and search in a filtered list. */
public class SalonListTest extends SalonListBase {

	/** Each tab asks the server, shows and caches page 1, and a row opens SalonDetail. */
	@Test
	public void everyTabLoadsCachesAndOpensSalonDetail() throws Exception {
		// These parallel arrays are indexed by tab 0..8. Tabs 7 and 8 are tutorials and offers,
		// with their own endpoints and page counters.
		String[] first = {"Mane Street", "Mane Street", "Mane Street", "Glow Studio", "Derma Lux Medispa", "Ink Theory",
				"Polished Nail Bar", "Mane Street", "Glow Studio"};
		int[] count = {10, 4, 3, 3, 1, 1, 2, 3, 3};
		String[] serviceId = {"1", "2", "3", "4", "5", "6", "7", "tutorials", "offers"};
		String[] cacheKey = {"getSaloon/1/1", "getSaloon/2/1", "getSaloon/3/1", "getSaloon/4/1", "getSaloon/5/1",
				"getSaloon/6/1", "getSaloon/7/1", "getTutorial/1", "getOffer/1"};
		SalonList a = launch(0);
		for (int tab = 0; tab < 9; tab++) {
			showTab(a, tab);
			ListView l = waitRows(a, tab, count[tab]);
			assertEquals(first[tab], text(row(l, 0), R.id.salonName));
			// The cached body is the page-1 JSON array exactly as received. Its length must equal
			// the rows shown.
			byte[] cached = VolleySingleton.getInstance(a).getRequestQueue().getCache()
					.get(AppConstants.SERVER_URLS.SERVER_URL + cacheKey[tab]).data;
			assertEquals(count[tab], new JSONArray(new String(cached)).length());

			Intent detail = clickRow(a, l, 0);
			assertStarted(SalonDetail.class, detail);
			// SERVICE_ID is the tab's service number, or "tutorials"/"offers" on the last two
			// tabs.
			assertEquals(serviceId[tab], detail.getStringExtra("SERVICE_ID"));
			assertEquals(first[tab], new JSONObject(detail.getStringExtra("SALON_INFO")).getString("saloonName"));
		}
	}

	/** Scrolling to the end loads the next page; an empty page stops paging and drops the footer. */
	@Test
	public void scrollingLoadsNextPagesUntilAnEmptyOne() throws Exception {
		SalonList a = launch(0);
		ListView l = waitRows(a, 0, 10);
		// One footer is shown while another page may still follow.
		assertEquals(1, l.getFooterViewsCount());

		scrollToEnd(l);
		waitRows(a, 0, 11);
		assertEquals("Silk Strands", text(row(l, 10), R.id.salonName));
		// The third page is empty, which removes the footer and leaves the row count at 11.
		scrollToEnd(l);
		waitFor(() -> l.getFooterViewsCount() == 0);
		assertEquals(11, rows(l));
	}

	/** Scroll callbacks that come while a page is on its way ask for no further page. */
	@Test
	public void scrollingWhileAPageLoadsAsksForOnePage() throws Exception {
		SalonList a = launch(0);
		ListView l = waitRows(a, 0, 10);
		// Waiting for tab 1's page as well leaves only paging requests pending, so the count below
		// sees nothing else.
		waitRows(a, 1, 4);
		AbsListView.OnScrollListener s = shadowOf(l).getOnScrollListener();
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Zero first visible, 11 visible and 11 total means the end is reached. The second call
		// arrives while the first page request is still pending.
		s.onScroll(l, 0, 11, 11);
		s.onScroll(l, 0, 11, 11);
		int[] pending = {0};
		// The predicate is never true, so nothing is cancelled. It only counts the queued
		// requests.
		VolleySingleton.getInstance(a).getRequestQueue().cancelAll(r -> ++pending[0] < 0);
		assertEquals(1, pending[0]);
		// The single page request still completes and adds its row.
		waitRows(a, 0, 11);
	}

	/** A page lost to a network error is asked for again at the next scroll. */
	@Test
	public void pageLostToANetworkErrorIsAskedForAgain() throws Exception {
		SalonList a = launch(0);
		ListView l = waitRows(a, 0, 10);
		waitRows(a, 1, 4);
		int port = backend.port();
		// The restart sits in finally on the same port, so later steps and tests have a server
		// even if the toast never comes.
		backend.stop();
		try {
			scrollToEnd(l);
			waitForToast("Error fetching data, please try after sometime!");
		} finally {
			backend = BackendServer.start(port);
		}
		// The page lost to the error must be requested again rather than skipped.
		scrollToEnd(l);
		waitRows(a, 0, 11);
		assertEquals("Silk Strands", text(row(l, 10), R.id.salonName));
	}

	@Test
	public void offlineListSaysSo() throws Exception {
		// Going offline for the whole application before launch makes the first load fail at once.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch(0);
		waitForToast("Unable to fetch data, kindly enable internet settings!");
	}

	/**
	 * The drawer's gender choice asks filterData and replaces the list; "remove filter" restores it.
	 * (Robolectric does not draw, so the drawer's slide itself is not seen; its views are clicked as they are.)
	 */
	@Test
	public void genderFilterReplacesListAndRemoveFilterRestoresIt() throws Exception {
		SalonList a = launch(0);
		waitRows(a, 0, 10);
		click(a, R.id.filterToggleButton);
		click(a, R.id.filterButton);
		click(a, R.id.maleFilter);
		click(a, R.id.acceptFilter);
		// The filter progress dialog is a static field. It must be the dialog now on top.
		assertEquals(SalonList.filterProgress, ShadowDialog.getLatestDialog()); // "Fetching Data..."

		waitNames(a, 0, "Mane Street", "Serene Spa Retreat", "Derma Lux Medispa", "The Barber Room", "Crown & Comb",
				"Lotus Hair Lounge", "Urban Fade");
		// The progress dialog is hidden once the filtered answer is shown.
		assertFalse(SalonList.filterProgress.isShowing());

		click(a, R.id.filterToggleButton);
		click(a, R.id.removeFilter);
		waitNames(a, 0, "Mane Street", "Glow Studio", "Serene Spa Retreat", "Bridal Bliss", "Derma Lux Medispa",
				"Polished Nail Bar", "The Barber Room", "Crown & Comb", "Lotus Hair Lounge", "Urban Fade");
	}

	/** A filtered list stops at its empty page; after "remove filter" the whole list pages on from page 1. */
	@Test
	public void filteredPagingEndsAndRemoveFilterPagesTheWholeList() throws Exception {
		SalonList a = launch(0);
		ListView l = waitRows(a, 0, 10);
		click(a, R.id.maleFilter);
		click(a, R.id.acceptFilter);
		waitRows(a, 0, 7);
		scrollToEnd(l);
		// An empty filtered page ends paging just as it does for the whole list.
		waitFor(() -> l.getFooterViewsCount() == 0);
		assertEquals(7, rows(l));

		// Removing the filter restarts paging from page 1, with 10 rows and then 11.
		click(a, R.id.removeFilter);
		waitRows(a, 0, 10);
		scrollToEnd(l);
		waitRows(a, 0, 11);
		assertEquals("Silk Strands", text(row(l, 10), R.id.salonName));
	}

	/** On tabs 7/8, filtering the Tutorials tab lists only tutorials, the Offers tab only offers. */
	@Test
	public void tutorialsAndOffersFiltersListOnlyTheirOwnKind() throws Exception {
		SalonList a = launch(7);
		waitRows(a, 7, 3);
		click(a, R.id.maleFilter);
		click(a, R.id.acceptFilter);
		waitNames(a, 7, "Mane Street", "Serene Spa Retreat");

		SalonList b = launch(8);
		waitRows(b, 8, 3);
		click(b, R.id.maleFilter);
		click(b, R.id.acceptFilter);
		waitNames(b, 8, "Ink Theory");
	}

	/** A filter chosen after another sort radio was checked is kept, for each of the four choices. */
	@Test
	public void filterChosenAfterASortIsKept() throws Exception {
		SalonList a = launch(0);
		waitRows(a, 0, 10);
		// Checking a sort radio first must not reset the filter choice made next.
		click(a, R.id.sortByDistance);
		click(a, R.id.maleFilter);
		click(a, R.id.acceptFilter);
		waitNames(a, 0, "Mane Street", "Serene Spa Retreat", "Derma Lux Medispa", "The Barber Room", "Crown & Comb",
				"Lotus Hair Lounge", "Urban Fade");

		click(a, R.id.sortBySalonRating);
		click(a, R.id.femaleFilter);
		click(a, R.id.acceptFilter);
		waitNames(a, 0, "Mane Street", "Glow Studio", "Serene Spa Retreat", "Bridal Bliss", "Derma Lux Medispa",
				"Polished Nail Bar", "Lotus Hair Lounge", "Silk Strands");

		click(a, R.id.sortByFavStylist);
		click(a, R.id.cardAvail);
		click(a, R.id.acceptFilter);
		waitNames(a, 0, "Mane Street", "Glow Studio", "Serene Spa Retreat", "Derma Lux Medispa", "Polished Nail Bar",
				"Crown & Comb", "Lotus Hair Lounge", "Silk Strands");

		click(a, R.id.sortByDistance);
		click(a, R.id.fromTimePicker);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker shows 7:30 as "07:30 AM", in 12-hour form with a zero pad.
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("07:30 AM", ((Button) a.findViewById(R.id.fromTimePicker)).getText().toString());
		click(a, R.id.acceptFilter);
		waitNames(a, 0, "The Barber Room");
	}

	/** Rating sort (RatingComparator), then "remove sort" shows the list as loaded. */
	@Test
	public void sortByRatingThenRemoveSort() throws Exception {
		SalonList a = launch(0);
		waitRows(a, 0, 10);
		click(a, R.id.sortByButton);
		click(a, R.id.sortBySalonRating);
		click(a, R.id.acceptSort);
		waitNames(a, 0, "Serene Spa Retreat", "Mane Street", "Crown & Comb", "Glow Studio", "Bridal Bliss",
				"Derma Lux Medispa", "Polished Nail Bar", "The Barber Room", "Lotus Hair Lounge", "Urban Fade");

		click(a, R.id.removeSort);
		click(a, R.id.acceptSort);
		waitNames(a, 0, "Mane Street", "Glow Studio", "Serene Spa Retreat", "Bridal Bliss", "Derma Lux Medispa",
				"Polished Nail Bar", "The Barber Room", "Crown & Comb", "Lotus Hair Lounge", "Urban Fade");
	}

	/** Distance sort (DistanceComparator) on a near-by list, after a rating sort reordered it. */
	@Test
	public void sortByDistanceOnNearbyList() throws Exception {
		SalonList a = launch(0, "28.6415", "77.1209", "NEAR_BY"); // at The Barber Room, Rajouri Garden
		waitRows(a, 0, 10);
		click(a, R.id.sortBySalonRating);
		// The rating sort first puts the list out of its loaded order, so the distance sort must
		// reorder on its own.
		click(a, R.id.acceptSort);
		assertEquals("Serene Spa Retreat", column(list(a, 0), R.id.salonName).get(0));

		click(a, R.id.sortByDistance);
		click(a, R.id.acceptSort);
		ListView l = list(a, 0);
		assertEquals("The Barber Room", column(l, R.id.salonName).get(0));
		// Starting below zero lets a first distance of 0 pass. Each distance after it must not be
		// smaller than the one before.
		float last = -1;
		for (String km : column(l, R.id.directnButton)) {
			float d = Float.parseFloat(km.replace(" km", ""));
			assertTrue(km, d >= last);
			last = d;
		}
	}

	/** A list opened before a near-by list keeps its own rows, so its row opens its own salon. */
	@Test
	public void listUnderANearByListOpensItsOwnSalons() throws Exception {
		SalonList a = launch(0);
		waitRows(a, 0, 10);
		SalonList nearBy = launch(0, "28.5286", "77.2190", "NEAR_BY"); // at Lotus Hair Lounge, Saket
		waitRows(nearBy, 0, 10);
		assertEquals("Lotus Hair Lounge", column(list(nearBy, 0), R.id.salonName).get(0));

		// The row of the first list is clicked after the near-by list has loaded. It must still
		// open the first list's salon.
		Intent detail = clickRow(a, list(a, 0), 0);
		assertEquals("Mane Street", new JSONObject(detail.getStringExtra("SALON_INFO")).getString("saloonName"));
	}

	/** The four sorts take a missing or "" rating or distance (or a missing saloonResponse) as 0, on either side. */
	@Test
	public void sortsTakeAMissingOrEmptyValueAsZero() throws Exception {
		JSONObject none = new JSONObject(), empty = new JSONObject("{saloonRating:'',saloonDstfrmCurrLocation:''}"),
				two = new JSONObject("{saloonRating:'2',saloonDstfrmCurrLocation:'2'}");
		List<JSONObject> l = Arrays.asList(none, two, empty);
		Collections.sort(l, new RatingComparator());
		// Ties keep their input order because Collections.sort is stable. Here none and empty both
		// count as 0.
		assertEquals(Arrays.asList(two, none, empty), l);
		Collections.sort(l, new DistanceComparator());
		// In ascending distance order the two zero-valued items come first, in their current
		// order, and then the one with distance 2.
		assertEquals(Arrays.asList(none, empty, two), l);

		JSONObject noSalon = new JSONObject(), inNone = new JSONObject().put("saloonResponse", none),
				inEmpty = new JSONObject().put("saloonResponse", empty), inTwo = new JSONObject().put("saloonResponse", two);
		l = Arrays.asList(noSalon, inTwo, inEmpty, inNone);
		Collections.sort(l, new OfferTutsRatingComparator());
		// noSalon, inEmpty and inNone all count as 0. The stable sort keeps them in input order
		// after inTwo.
		assertEquals(Arrays.asList(inTwo, noSalon, inEmpty, inNone), l);
		Collections.sort(l, new OfferTutsDistanceComparator());
		assertEquals(Arrays.asList(noSalon, inEmpty, inNone, inTwo), l);
	}

	/** The tutorials tab sorts on its items' saloonResponse (OfferTutsRatingComparator). */
	@Test
	public void tutorialsTabSortsByItsSalonsRating() throws Exception {
		SalonList a = launch(7);
		waitNames(a, 7, "Mane Street", "Serene Spa Retreat", "Polished Nail Bar");
		click(a, R.id.sortBySalonRating);
		click(a, R.id.acceptSort);
		waitNames(a, 7, "Serene Spa Retreat", "Mane Street", "Polished Nail Bar");
	}

	/** The stylists sort shows getFabStylist's rows, most favourited first; a row opens its salon. */
	@Test
	public void stylistSortShowsFavouriteStylists() throws Exception {
		signIn();
		SalonList a = launch(0);
		waitRows(a, 0, 10);
		click(a, R.id.sortByFavStylist);
		click(a, R.id.acceptSort);
		waitFor(() -> column(list(a, 0), R.id.stylistName).equals(Arrays.asList("Kabir Anand", "Neha Sood", "Imran Qureshi")));
		ListView l = list(a, 0);
		// The most favourited stylist comes first, with its count shown as "<n> favorites".
		assertEquals("2 favorites", text(row(l, 0), R.id.stylistFavCount));
		assertEquals("Crown & Comb", text(row(l, 2), R.id.salonName));

		Intent detail = clickRow(a, l, 2);
		assertStarted(SalonDetail.class, detail);
		// For a stylist row, SERVICE_ID is "<tab+1>;stylistSort", so tab 0 gives "1".
		assertEquals("1;stylistSort", detail.getStringExtra("SERVICE_ID"));
		assertEquals("9", new JSONObject(detail.getStringExtra("SALON_INFO")).getString("saloonId"));
	}

	/** Face & Body asks for its own stylists; Spa and Tattoo stylist rows send SERVICE_ID. */
	@Test
	public void stylistRowsOfFaceBodySpaAndTattoo() throws Exception {
		signIn();
		SalonList a = launch(1);
		waitRows(a, 1, 4);
		click(a, R.id.sortByFavStylist);
		click(a, R.id.acceptSort);
		waitFor(() -> column(list(a, 1), R.id.stylistName).equals(Arrays.asList("Priya Nair")));

		// Both arrays are indexed by tab, and only tabs 2 and 5 are read.
		String[] expected = {null, null, "Meera Iyer", null, null, "Vikram Das"};
		int[] rows = {0, 0, 3, 0, 0, 1};
		for (int tab : new int[] {2, 5}) {
			showTab(a, tab);
			waitRows(a, tab, rows[tab]);
			click(a, R.id.sortByFavStylist);
			click(a, R.id.acceptSort);
			waitFor(() -> column(list(a, tab), R.id.stylistName).equals(Arrays.asList(expected[tab])));
			Intent detail = clickRow(a, list(a, tab), 0);
			// Tab 2 must send "3;stylistSort", and tab 5 must send "6;stylistSort".
			assertEquals((tab + 1) + ";stylistSort", detail.getStringExtra("SERVICE_ID"));
		}
	}

	/** Filter mode: the filtered rows' names are the suggestions; choosing one opens its SalonDetail. */
	@Test
	public void searchInFilteredListOpensChosenSalon() throws Exception {
		SalonList a = launch(0);
		waitRows(a, 0, 10);
		click(a, R.id.maleFilter);
		click(a, R.id.acceptFilter);
		waitRows(a, 0, 7);

		// Suggestions read "<salon name> - <area>".
		Intent detail = choose(a, "Cr", "Crown & Comb - Connaught Place");
		assertStarted(SalonDetail.class, detail);
		assertEquals("search", detail.getStringExtra("SERVICE_ID"));
		assertEquals("9", new JSONObject(detail.getStringExtra("SALON_INFO")).getString("saloonId"));
	}

	/** On the tutorials tab the suggestions and SALON_INFO come from the items' saloonResponse. */
	@Test
	public void searchInFilteredTutorialsTabOpensChosenSalon() throws Exception {
		SalonList a = launch(7);
		waitRows(a, 7, 3);
		click(a, R.id.maleFilter);
		click(a, R.id.acceptFilter);
		waitRows(a, 7, 2);

		Intent detail = choose(a, "Se", "Serene Spa Retreat - Saket");
		assertStarted(SalonDetail.class, detail);
		assertEquals("search", detail.getStringExtra("SERVICE_ID"));
		JSONObject salon = new JSONObject(detail.getStringExtra("SALON_INFO"));
		assertEquals("3", salon.getString("saloonId"));
		assertEquals("Serene Spa Retreat", salon.getString("saloonName"));
	}

	/** Types into the search box and picks a suggestion as the drop-down's click does. */
	private static Intent choose(SalonList a, String typed, String suggestion) throws Exception {
		AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.autoSearchView);
		search.setText(typed);
		// The adapter filters after the text changes, so the test waits until the suggestion
		// appears.
		waitFor(() -> position(search.getAdapter(), suggestion) >= 0);
		ListAdapter ad = search.getAdapter();
		int pos = position(ad, suggestion);
		// The parent passed is null, so the listener must not rely on its parent argument.
		search.getOnItemClickListener().onItemClick(null, ad.getView(pos, null, null), pos, pos);
		return waitForStarted(a);
	}

	/**
	 * This uses equals on the item, so the adapter's items must be the suggestion strings
	 * themselves.
	 */
	private static int position(ListAdapter ad, Object item) {
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i).equals(item))
				return i;
		return -1;
	}
}
