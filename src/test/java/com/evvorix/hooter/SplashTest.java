package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.VolleySingleton;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A1: the launcher fetches the cities from the backend and routes the first launch to the tutorial. */
public class SplashTest extends AppTest {

	@Test
	public void firstLaunchCachesCitiesAndOpensTutorial() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = waitForStarted(splash);

		assertEquals(Tutorial.class.getName(), next.getComponent().getClassName());
		byte[] cached = VolleySingleton.getInstance(splash).getRequestQueue().getCache()
				.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL).data;
		assertNotNull(cached);
		JSONArray cities = new JSONArray(new String(cached));
		assertEquals(cities.getJSONObject(0).getString("city_id"), prefs(splash).locationId);
		assertEquals(cities.getJSONObject(0).getString("cityName"), prefs(splash).locationName);
	}
}
