package com.evvorix.hooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** The screens as their callers start them, and what a test reads off them. */
class Screens {

	/** The intent Home gives SalonList for a service row. */
	static Intent salonListIntent(int tab) {
		// The tab number picks the pager page; the location extras and LAUNCH_TYPE are left empty.
		return new Intent().putExtra("SALON_LAT_KEY", "").putExtra("SALON_LONG_KEY", "")
				.putExtra("SERVICE_NUMBER", tab).putExtra("LAUNCH_TYPE", "");
	}

	/** The intent Home gives SalonSearchResults for a chosen "service" suggestion. */
	static Intent searchIntent(String service) {
		return new Intent().putExtra("SEARCH_KEY", "service").putExtra("SEARCH_VALUE", service)
				.putExtra("SEARCH_HELPER", "").putExtra("SEARCH_SERVICES", service)
				.putExtra("SERVICE_NAME", "").putExtra("SERVICE_NUMBER", 0);
	}

	/** Home, SalonList, SalonSearchResults and LastView: the screens with the near-by button and the "more" menu. */
	static Activity[] headerScreens() {
		return new Activity[] { Robolectric.buildActivity(Home.class).setup().get(),
				Robolectric.buildActivity(SalonList.class, salonListIntent(0)).setup().get(),
				Robolectric.buildActivity(SalonSearchResults.class, searchIntent("Hair")).setup().get(),
				Robolectric.buildActivity(LastView.class).setup().get() };
	}

	static void offline(Context context) {
		// With no active network, connectivity checks report the device as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The list of a pager tab, once an answer has filled it. */
	static ListView list(final FragmentActivity screen, final int tab) throws Exception {
		// Both the fragment's view and the list's adapter must exist. The adapter is set only once
		// an answer is in.
		AppTest.waitFor(() -> tabList(screen, tab) != null && tabList(screen, tab).getAdapter() != null);
		return tabList(screen, tab);
	}

	static ListView tabList(FragmentActivity screen, int tab) {
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>".
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		// Returns null until the fragment has a view, so callers can poll.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.dataList);
	}

	static String rowText(ListView list, int row, int id) {
		// Builds a fresh row from the adapter, so rows off screen can be read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
