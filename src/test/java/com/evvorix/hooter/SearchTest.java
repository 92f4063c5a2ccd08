/*
 * Covers keyword search from Home and SalonList and the tabbed SalonSearchResults screen. suggest
 * types into the autocomplete field and waits until the popup shows exactly the expected number of
 * suggestions. The Home and SalonList tests then go offline and keep typing, which narrows the
 * list already shown. Picking a suggestion starts an intent, and the tests build
 * SalonSearchResults from that same intent and read the tab its pager opens on. The last test
 * counts finished Volley requests to check what happens to answers that arrive after the screen is
 * destroyed.
 */
package com.evvorix.hooter;

import static com.evvorix.hooter.Screens.list;
import static com.evvorix.hooter.Screens.offline;
import static com.evvorix.hooter.Screens.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.evvorix.hooter.utils.VolleySingleton;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Keyword search from Home and SalonList, and the tabs of the search results. */
public class SearchTest extends AppTest {

	/**
	 * The toast shown when a search cannot reach the network.
	 */
	static final String OFFLINE = "Unable to fetch data, kindly enable internet settings!";

	@Test
	public void chosenSuggestionOpensResultsOnTheTabItsServicesName() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AutoCompleteTextView search = suggest(home, "Medi", 2);
		assertEquals("Derma Lux Medispa - Vasant Kunj", search.getAdapter().getItem(0));
		assertEquals("Medispa", search.getAdapter().getItem(1));
		// setListSelection followed by performCompletion picks the suggestion at index 1, the
		// service "Medispa", not the salon name at index 0.
		search.setListSelection(1);
		search.performCompletion();

		Intent results = shadowOf(home).getNextStartedActivity();
		assertEquals("service", results.getStringExtra("SEARCH_KEY"));
		assertEquals("Medispa", results.getStringExtra("SEARCH_VALUE"));
		SalonSearchResults screen = Robolectric.buildActivity(SalonSearchResults.class, results).setup().get();
		// A Medispa service search opens the results on pager tab 4.
		assertEquals(4, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Derma Lux Medispa", rowText(list(screen, 4), 0, R.id.salonName));
	}

	/** Offline, typing on narrows the shown suggestions; the one tapped is the one chosen. */
	@Test
	public void offlineTypingNarrowsTheSuggestionsAndTheTappedOneIsChosen() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AutoCompleteTextView search = suggest(home, "Nail", 2);
		// Going offline after the two suggestions have loaded makes "Nails" toast and filter the
		// shown list down to one entry, and that entry is the one chosen.
		offline(home);
		search.setText("Nails");
		waitForToast(OFFLINE);
		waitFor(() -> search.getAdapter().getCount() == 1);
		search.setListSelection(0);
		search.performCompletion();

		Intent results = shadowOf(home).getNextStartedActivity();
		assertEquals("service", results.getStringExtra("SEARCH_KEY"));
		assertEquals("Nails", results.getStringExtra("SEARCH_VALUE"));
		// A chosen service fills both SEARCH_VALUE and SEARCH_SERVICES with the same text.
		assertEquals("Nails", results.getStringExtra("SEARCH_SERVICES"));
	}

	/** The same on SalonList, whose search opens the results on the tab it was started from. */
	@Test
	public void salonListSearchFindsTheTappedSuggestionAndKeepsItsTab() throws Exception {
		// Started on tab 6, SalonList's search must carry that tab through to the results screen.
		SalonList salons = Robolectric.buildActivity(SalonList.class, Screens.salonListIntent(6)).setup().get();
		AutoCompleteTextView search = suggest(salons, "Nail", 2);
		offline(salons);
		search.setText("Nails");
		// Unlike on Home, this test does not wait for the offline toast, only for the narrowed
		// list.
		waitFor(() -> search.getAdapter().getCount() == 1);
		search.setListSelection(0);
		search.performCompletion();

		Intent results = shadowOf(salons).getNextStartedActivity();
		assertEquals("service", results.getStringExtra("SEARCH_KEY"));
		assertEquals("Nails", results.getStringExtra("SEARCH_VALUE"));
		SalonSearchResults screen = Robolectric.buildActivity(SalonSearchResults.class, results).setup().get();
		assertEquals(6, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Tabs 0-6 ask saloonSearch for their service, tab 7 searchTutorial, tab 8 searchOffer. */
	@Test
	public void everyResultTabFillsFromItsSearch() throws Exception {
		SalonSearchResults screen = Robolectric.buildActivity(SalonSearchResults.class, Screens.searchIntent("Hair"))
				.setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// Expected row counts and first salon per tab; tab 5 has no rows, so its first name is
		// null and is not checked.
		int[] rows = { 11, 4, 3, 3, 1, 0, 2, 3, 2 };
		String[] first = { "Mane Street", "Mane Street", "Mane Street", "Glow Studio", "Derma Lux Medispa", null,
				"Polished Nail Bar", "Mane Street", "Glow Studio" };
		for (int tab = 0; tab < 9; tab++) {
			// Selecting a tab makes its list load; list waits until that tab's fragment has a
			// ListView with an adapter.
			pager.setCurrentItem(tab);
			ListView list = list(screen, tab);
			assertEquals("tab " + tab, rows[tab], list.getAdapter().getCount());
			if (first[tab] != null)
				assertEquals("tab " + tab, first[tab], rowText(list, 0, R.id.salonName));
		}
	}

	@Test
	public void offlineResultsAskToEnableInternet() throws Exception {
		offline(RuntimeEnvironment.getApplication());
		// Going offline before setup means the first search already fails and shows the toast.
		Robolectric.buildActivity(SalonSearchResults.class, Screens.searchIntent("Hair")).setup();
		waitForToast(OFFLINE);
	}

	/** Leaving the results while tabs' searches are pending: their dialogs close and the late answers reach no dead view. */
	@Test
	public void leavingTheResultsCancelsTheirPendingSearches() throws Exception {
		ActivityController<SalonSearchResults> results = Robolectric
				.buildActivity(SalonSearchResults.class, Screens.searchIntent("Hair")).setup();
		SalonSearchResults screen = results.get();
		// Waiting for tabs 0 and 1 to load first means the listener below counts only requests
		// still pending.
		list(screen, 0);
		list(screen, 1);
		AtomicInteger done = new AtomicInteger();
		// Volley calls this listener for each request that finishes, including ones that are
		// cancelled.
		VolleySingleton.getInstance(screen).getRequestQueue().addRequestFinishedListener(r -> done.incrementAndGet());
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(4, false);
		ListView medispa = Screens.tabList(screen, 4);
		// Destroying the screen while tab 4's searches are pending must dismiss every dialog it
		// showed.
		results.pause().stop().destroy();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		// After at least three pending requests have finished, tab 4's list must still have no
		// adapter, so no late answer was bound.
		waitFor(() -> done.get() >= 3);
		assertNull(medispa.getAdapter());
	}

	/**
	 * Waits for the popup itself, not just the adapter, so a caller can select from the list that
	 * is actually showing.
	 */
	static AutoCompleteTextView suggest(Activity screen, String text, int count) throws Exception {
		AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.autoSearchView);
		search.setText(text);
		waitFor(() -> search.isPopupShowing() && search.getAdapter().getCount() == count);
		return search;
	}
}
