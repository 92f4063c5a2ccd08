/*
 * Tests how Splash fetches the city list through Volley and decides where the launch goes. The
 * city list is cached under the full request URL, which CITY_KEY rebuilds so the tests can read
 * the cache or seed it before a launch. A first launch opens Tutorial and stores the first city as
 * the user's location. A stored verified user or a cached list opens Home, and a cached list is
 * refreshed while the splash waits. Offline or with the backend down, the splash shows a toast and
 * finishes.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.Cache;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.VolleySingleton;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The launcher fetches the cities from the backend and routes the launch. */
public class SplashTest extends AppTest {

	/**
	 * Volley keys its cache by request URL, so this is the entry the city fetch reads and writes.
	 */
	private static final String CITY_KEY = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL;

	private static Cache cache() {
		return VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().getCache();
	}

	@Test
	public void firstLaunchCachesCitiesAndOpensTutorial() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = waitForStarted(splash);

		assertEquals(Tutorial.class.getName(), next.getComponent().getClassName());
		// The cached body is the raw JSON array of cities; the first city's id and name must be
		// the ones saved as the location.
		byte[] cached = VolleySingleton.getInstance(splash).getRequestQueue().getCache()
				.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL).data;
		assertNotNull(cached);
		JSONArray cities = new JSONArray(new String(cached));
		assertEquals(cities.getJSONObject(0).getString("city_id"), prefs(splash).locationId);
		assertEquals(cities.getJSONObject(0).getString("cityName"), prefs(splash).locationName);
	}

	@Test
	public void signedInUserGoesHome() throws Exception {
		Preferences p = Preferences.getInstance();
		p.load(RuntimeEnvironment.getApplication());
		// Only isEmailVerified is set, and that is enough for the launch to go Home.
		p.isEmailVerified = true;
		p.save(RuntimeEnvironment.getApplication());

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertEquals(Home.class.getName(), waitForStarted(splash).getComponent().getClassName());
	}

	@Test
	public void cachedCitiesOpenHomeAfterTheDelayAndAreRefreshed() throws Exception {
		// A stale one-city entry stands in for an earlier launch's cache; the fresh answer is
		// known to have replaced it once it contains Mumbai.
		Cache.Entry old = new Cache.Entry();
		old.data = "[{\"city_id\":\"9\",\"cityName\":\"Old Town\"}]".getBytes();
		cache().put(CITY_KEY, old);

		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new String(cache().get(CITY_KEY).data).contains("Mumbai");
			}
		});
		// Even once the refresh has landed, nothing has started yet: Home waits for the splash
		// delay.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// Advancing the main looper by 3 seconds runs the delayed start of Home.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** First launch offline: the toast, and the splash closes instead of waiting for ever. */
	@Test
	public void firstLaunchOfflineClosesTheSplash() throws Exception {
		// With no active network the toast is shown during setup, before any request is made.
		Screens.offline(RuntimeEnvironment.getApplication());
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals("Unable to fetch data, kindly enable internet settings!", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	/** The backend down (the connection refused): the Volley error branch. */
	@Test
	public void unreachableServerShowsTheErrorToast() throws Exception {
		assumeNotNull(backend);
		// The stopped backend refuses connections, so the request reaches Volley's error listener.
		backend.stop();
		try {
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			waitForToast("Error fetching data, please try after sometime!");
			assertNull(shadowOf(splash).peekNextStartedActivity());
			assertTrue(splash.isFinishing());
		} finally {
			// A new backend is started on the port from SERVER_URL, so later tests can reach it
			// again even if this one failed.
			backend = BackendServer.start(URI.create(AppConstants.SERVER_URLS.SERVER_URL).getPort());
		}
	}
}
