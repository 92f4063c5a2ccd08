/*
 * Drives Home and UserProfile under Robolectric, with a signed-in user written straight into the
 * shared Preferences instead of going through the login screens. Profile tabs are read by finding
 * the pager's page fragments by tag and rendering row 0 of each list's adapter. The reviews and
 * stylists tabs are compared with the profile answer the app itself cached in Volley, not with
 * fixed values. The favourites and check-in tabs come from local storage, so the test seeds that
 * storage first and compares against its own values.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.evvorix.hooter.dao.DAO;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.PersistenceLocal;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.VolleySingleton;
import com.evvorix.hooter.vo.CheckInVO;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The profile button, the four profile tabs and logout. */
public class UserProfileTest extends AppTest {

	/**
	 * The tabs test looks the cached profile answer up under this key, the server URL joined with
	 * the profile path.
	 */
	private static final String PROFILE_KEY = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.GET_MY_PROFILE_SUB_URL;

	/** The seed's verified e-mail user, signed in as LoginFragment leaves it. */
	private static void signInAsha() {
		Context app = RuntimeEnvironment.getApplication();
		Preferences p = Preferences.getInstance();
		p.load(app);
		p.userId = "1";
		p.userName = "Asha Verma";
		p.userEmail = "asha@example.com";
		p.isRegisteredByEmail = true;
		p.isEmailVerified = true;
		p.save(app);
	}

	/**
	 * FragmentPagerAdapter tags each page fragment as "android:switcher:<pager id>:<position>", so
	 * this only finds pages the pager has already created; for any other page findFragmentByTag
	 * gives null and the call fails.
	 */
	private static ListView tab(UserProfile profile, int position) {
		return (ListView) profile.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.myProfilePager + ":" + position).getView().findViewById(R.id.dataList);
	}

	/**
	 * Renders row 0 straight from the adapter, passing no view to recycle, and reads the text of
	 * the one view with the given id.
	 */
	private static String text(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void profileButtonOpensSignUpThenTheProfile() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.userProfile).performClick();
		// With no user signed in, the profile button must lead to SignUp. getNextStartedActivity
		// also consumes the intent it returns, so the assertion below sees only the second click's
		// start.
		assertEquals(SignUp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		signInAsha();
		home.findViewById(R.id.userProfile).performClick();
		assertEquals(UserProfile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsShowReviewsFavouritesAndCheckIn() throws Exception {
		signInAsha();
		Context app = RuntimeEnvironment.getApplication();
		// The favourite salon and the check-in are stored locally, so tabs 1 and 3 can be checked
		// against known values. Tabs 0 and 2 come from the server's answer.
		new DAO(app).addToFav("7", "{\"saloonName\":\"Fav Salon\",\"saloonAddress\":\"Linking Road\",\"gender\":\"F\",\"saloonMobile\":\"9800000000\"}");
		CheckInVO checkIn = new CheckInVO();
		checkIn.setCheckInDate("Mar 01,2024");
		checkIn.setSalonInfo("{\"saloonName\":\"Checked Salon\",\"saloonAddress\":\"Hauz Khas\",\"gender\":\"U\"}");
		PersistenceLocal.writeObjectToFile(app, checkIn, "CheckInData");

		final UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
		final Cache cache = VolleySingleton.getInstance(profile).getRequestQueue().getCache();
		// Waits until both the cached profile answer and the first tab's adapter exist, because
		// each is read right below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cache.get(PROFILE_KEY) != null && tab(profile, 0).getAdapter() != null;
			}
		});
		JSONObject answer = new JSONObject(new String(cache.get(PROFILE_KEY).data));
		JSONArray reviews = answer.getJSONArray("myRatedSaloons");
		assertTrue(reviews.length() > 0);
		assertEquals(reviews.length(), tab(profile, 0).getAdapter().getCount());
		// Row 0 of the reviews tab must show the name found in the first rated salon's nested
		// saloonresponse object.
		assertEquals(reviews.getJSONObject(0).getJSONObject("saloonresponse").getString("saloonName"), text(tab(profile, 0), R.id.salonNameLabel));

		assertEquals("Fav Salon", text(tab(profile, 1), R.id.favSalonName));

		ViewPager pager = (ViewPager) profile.findViewById(R.id.myProfilePager);
		// Tabs 2 and 3 are selected and the looper idled first, so that the pager creates their
		// fragments before tab() looks them up.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		JSONArray stylists = answer.getJSONArray("fabStylist");
		assertEquals(stylists.length(), tab(profile, 2).getAdapter().getCount());
		// The stylist list may be empty; in that case only the row count is compared.
		if (stylists.length() > 0)
			assertEquals(stylists.getJSONObject(0).getString("stylistName"), text(tab(profile, 2), R.id.favStylistName));

		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		assertEquals("Checked Salon", text(tab(profile, 3), R.id.checkinSalonName));
		// The check-in date is expected wrapped in parentheses.
		assertEquals("(Mar 01,2024)", text(tab(profile, 3), R.id.checkinDate));
	}

	@Test
	public void profileRefusedWith401AsksToLogIn() throws Exception {
		signInAsha();
		Context app = RuntimeEnvironment.getApplication();
		Preferences p = Preferences.getInstance();
		p.userId = "999"; // a user the backend does not know
		p.save(app);
		// The activity is not kept. The test only waits for the toast that follows the refused
		// profile request.
		Robolectric.buildActivity(UserProfile.class).setup();
		waitForToast("Please login to continue...");
	}

	@Test
	public void logoutClearsTheSignInFlags() throws Exception {
		signInAsha();
		UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
		profile.findViewById(R.id.logOutButton).performClick();

		assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isFinishing());
		Preferences prefs = prefs(profile);
		assertFalse(prefs.isRegisteredByEmail);
		assertFalse(prefs.isLoggedInByFB);
		assertFalse(prefs.isEmailVerified);
		assertTrue(prefs.isSignUpScreenSkipped);
	}
}
