package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.hooter.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** SalonList as Home and the near-by button start it, and the rows of its tabs. */
abstract class SalonListBase extends AppTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in the seed's verified e-mail user (user 1, asha@example.com). */
	static void signIn() {
		// Loading first keeps the other stored preferences. Without it, save would write only
		// these fields over defaults.
		Preferences p = Preferences.getInstance();
		p.load(app());
		p.userId = "1";
		p.userEmail = "asha@example.com";
		p.isRegisteredByEmail = true;
		p.isEmailVerified = true;
		p.save(app());
	}

	/** Home's start of a service list: no location, LAUNCH_TYPE "". */
	static SalonList launch(int tab) {
		return launch(tab, "", "", "");
	}

	static SalonList launch(int tab, String lat, String lon, String launchType) {
		// All four extras are always set, with "" standing for no location or launch type.
		Intent i = new Intent(app(), SalonList.class).putExtra("SALON_LAT_KEY", lat).putExtra("SALON_LONG_KEY", lon)
				.putExtra("SERVICE_NUMBER", tab).putExtra("LAUNCH_TYPE", launchType);
		return Robolectric.buildActivity(SalonList.class, i).setup().get();
	}

	static ListView list(SalonList a, int tab) {
		// The tag follows FragmentPagerAdapter's page naming. This returns null until the
		// ViewPager has built that page and its view.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.dataList);
	}

	static int rows(ListView l) {
		// The footer is the loading row while more pages may come, so it is not counted as a
		// salon.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	/** Waits until the tab shows n rows. */
	static ListView waitRows(SalonList a, int tab, int n) throws Exception {
		// The list is looked up again on each poll, because the tab's fragment may only be created
		// later.
		waitFor(() -> list(a, tab) != null && rows(list(a, tab)) == n);
		return list(a, tab);
	}

	/** Waits until the tab's rows show these salon names, in this order. */
	static ListView waitNames(SalonList a, int tab, String... names) throws Exception {
		try {
			waitFor(() -> list(a, tab) != null && column(list(a, tab), R.id.salonName).equals(Arrays.asList(names)));
		} catch (AssertionError timedOut) {
			// On timeout this repeats the comparison once more, so the failure shows the actual
			// names instead of a bare timeout.
			assertEquals(Arrays.asList(names), list(a, tab) == null ? null : column(list(a, tab), R.id.salonName));
		}
		return list(a, tab);
	}

	static void showTab(SalonList a, int tab) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab);
		// The page change and the fragment's first load only run once the main looper is drained.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(SalonList a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The row at pos as the list shows it (scrolled into view). */
	static View row(ListView l, int pos) {
		l.setSelection(pos);
		idle();
		// getChildAt indexes visible children, so the first visible position is subtracted. With
		// pos 10 and first visible 4, child 6 is returned.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** The text of the view with that id in v; null when v has none. */
	static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** The text with the given id in every row, in list order. */
	static List<String> column(ListView l, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < rows(l); i++)
			out.add(text(ad.getView(i, null, l), id));
		return out;
	}

	static Intent clickRow(SalonList a, ListView l, int pos) throws Exception {
		// The position doubles as the item id.
		l.performItemClick(row(l, pos), pos, pos);
		return waitForStarted(a);
	}

	/** A finger drag up the list, then the list scrolled to its end. */
	static void scrollToEnd(ListView l) {
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// There are 14 moves from y=280 up to y=20 in steps of 20, timed at t+20 through t+280
		// after the down event at t.
		for (int y = 280; y > 0; y -= 20)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 0, 0));
		// The last adapter index includes the footer, so the list reaches its end, which is what
		// asks for the next page.
		l.setSelection(l.getAdapter().getCount() - 1);
		idle();
	}

	static void assertStarted(Class<?> activity, Intent started) {
		assertEquals(activity.getName(), started.getComponent().getClassName());
	}
}
