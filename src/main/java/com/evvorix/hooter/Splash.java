/*
 * Shows a splash screen and refreshes the city list from the server, keeping it in Volley's
 * request cache under the city list URL. When a cached list already exists, Home opens after a
 * fixed delay while the refresh runs in the background. With no cache, navigation waits for the
 * response. A non-empty list is cached, its first city becomes the default on first launch, and
 * the stored sign-up flags choose Home or Tutorial. isCacheEmpty is set by initData before
 * getCityList runs, and it decides whether the response or the timer drives navigation.
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

	/**
	 * Delay in milliseconds, used only when a cached city list is found.
	 */
	private static final long SPLASH_TIME_OUT = 3000;
	private boolean isCacheEmpty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void initData() {

		// The key is the full request URL, the same key getCityList writes under, so a list cached
		// by an earlier launch is found here.
		Cache.Entry e = VolleySingleton.getInstance(Splash.this).getRequestQueue()
				.getCache()
				.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL);

		if (e == null){			
			System.out.println("cache is emtpy");
			// With no cache, navigation waits for the network response. If the request fails or is
			// skipped, the splash closes after its toast.
			isCacheEmpty = true;
			getCityList();

		}
		else{
			isCacheEmpty = false;
			// set time interval to pause
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// This method will be executed once the timer is over
					// Start your app main activity
					Intent i = new Intent(Splash.this, Home.class);
					startActivity(i);

					// close this activity
					finish();
				}
			}, SPLASH_TIME_OUT);

			// fetch the latest city data and update the cache for the next time
			// launch
			getCityList();
		}
	}

	protected void getCityList() {

		RequestQueue queue = VolleySingleton.getInstance(Splash.this)
				.getRequestQueue();
		
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL;

		// Request a string response from the provided URL.

		StringRequest requestObject = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							printDebugMarker();
							JSONObject responseObject = new JSONObject(response);
							
							System.out.println(responseObject.toString());

							// errorCode 0 means success. Any other code leaves both the cache and
							// navigation untouched, and a missing "error" object throws and lands
							// in the catch below.
							if (responseObject.getJSONObject("error").has("errorCode")
									&& responseObject.getJSONObject("error").getInt("errorCode") == 0) {
								
								Cache.Entry e = new Cache.Entry();
								
								// Only the "object" array is stored, so readers of this cache
								// entry get a JSON array string, not the whole response.
								e.data = responseObject
										.getJSONArray("object")
										.toString().getBytes();
								
								Preferences.getInstance().load(Splash.this);

								// An empty array is not cached, so any older cached list stays in
								// place.
								if (responseObject.getJSONArray("object")
										.length() > 0) {
									RequestQueue queue = VolleySingleton
											.getInstance(Splash.this)
											.getRequestQueue();
									queue.getCache().put(
											AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL,e);									 

									// show first city name to user
									if (isCacheEmpty) {

										// if city is not set, then show first
										// city/areas to the user
										if (Preferences.getInstance().isFirstLaunch) {
											// The first city becomes the stored location only on
											// first launch; later runs keep the city already
											// saved.
											Preferences.getInstance().locationName = responseObject
													.getJSONArray("object")
													.getJSONObject(0)
													.getString("cityName");
											Preferences.getInstance().locationId = responseObject.getJSONArray("object")
													.getJSONObject(0).getString("city_id");
											Preferences.getInstance().isFirstLaunch = false;
										}

										Preferences.getInstance().save(Splash.this);
										Preferences.getInstance().load(Splash.this);

										// A skipped sign-up, a Facebook login or a verified email
										// sends the user to Home; otherwise Tutorial opens.
										if (Preferences.getInstance().isSignUpScreenSkipped || Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isEmailVerified) {
											Intent i = new Intent(Splash.this, Home.class);
											startActivity(i);
											// close this activity
											finish();
										} else {
											// show the tutorial screen
											Intent i = new Intent(Splash.this, Tutorial.class);
											startActivity(i);

											// close this activity
											finish();
										}
									}

								} else {
									Utils.showToast(Splash.this,
											"No city available in the database");
								}
							}

						} catch (JSONException e) {

							// A malformed response shows a toast but does not finish the activity.
							e.printStackTrace();
							Utils.showToast(Splash.this,
									"Error fetching data, please try after sometime!");

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// With no cache there is no timer to leave the splash, so it closes; with
						// a cache the timer still opens Home.
						Utils.showToast(Splash.this, "Error fetching data, please try after sometime!");
						if (isCacheEmpty)
							finish();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

		};
		// A 25 second timeout with one retry and the default backoff multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Without a network the request is never queued, so only the cached path, if any, moves
		// on.
		if (Utils.isNetworkAvailable(Splash.this))
			// Add the request to the RequestQueue.
			queue.add(requestObject);
		else {
			Utils.showToast(Splash.this,
					"Unable to fetch data, kindly enable internet settings!");
			if (isCacheEmpty)
				finish();
		}

	}
	
	/**
	 * Prints a fixed marker to standard output each time a city list response arrives.
	 */
	public void printDebugMarker(){
		
		System.out.println("aaa");
	}


}
