/*
 * Runs the app's home screen: a search box that posts typed text to the server and lists matches
 * in a drop-down, a fixed list of nine service categories, a city picker filled from a cached city
 * list, a clock label, and buttons for nearby search, profile, recently viewed and a small menu.
 * Typed text goes through getSearchResults to prepareSearchAdapter, which fills displayItems in
 * the same order as searchArray so a picked suggestion can be mapped back to its JSON entry. The
 * nearby button sets nearbyClicked and calls getCurrentLocation, which the Play services
 * connection and location callbacks call again until a fix arrives and SalonList starts. City,
 * login state and profile image come from the shared Preferences singleton, reloaded with load
 * before the methods here read it.
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.CircleTransform;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header views and as the Play services connection and
 * location listener, so all of these callbacks share this instance's fields.
 */
public class Home extends Activity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * prepareSearchAdapter replaces this adapter on every search response, and the new one is then
	 * reattached to autoSearch; the empty adapter made in onCreate only lasts until the first
	 * response.
	 */
	private ArrayAdapter<String> searchAdapter;
	private AutoCompleteTextView autoSearch;
	private Location mLastLocation;
	private PopupWindow popUpWindow;
	private ImageView userProfile, nearMeButton, moreButton, lastViewButton;
	/**
	 * Maps city name to city id in the order of the cached JSON array; the names become radio
	 * buttons in the city dialog, and the id is looked up with the checked button's text.
	 */
	private LinkedHashMap<String, String> locationList;
	private Dialog selectLocationDialog;
	private TextView selectLocationLabel;
	private TextView timeHolder;
	private String[] serviceNames;
	/**
	 * Row backgrounds indexed in step with serviceNames; getView reads serviceImages[position] for
	 * every row, so both arrays must keep the same length and order.
	 */
	private int serviceImages[] = { R.drawable.a_hairservices,
			R.drawable.b_face_body, R.drawable.c_spa,
			R.drawable.d_makeup_bridal, R.drawable.e_medispa,
			R.drawable.f_tattoos_piercing, R.drawable.g_nailservices,
			R.drawable.h_hair_makeup, R.drawable.i_offers };
	private ListView serviceList;
	/**
	 * Latest search response; the suggestion click handler indexes it with a position found in
	 * displayItems, so the two are replaced together on each response.
	 */
	private JSONArray searchArray;
	private String[] displayItems;
	private ServiceListAdapter serviceAdapter;
	/**
	 * Tracks the status of the location updates request.
	 */
	private boolean mRequestingLocationUpdates = false;
	/**
	 * Created with defaults in buildGoogleApiClient and used only when getCurrentLocation asks for
	 * location updates.
	 */
	private LocationRequest mLocationRequest;
	/**
	 * Shown when the nearby button is pressed and dismissed by getCurrentLocation.
	 */
	private ProgressDialog locProgressDialog;
	/**
	 * Set by the nearby button so that getCurrentLocation, which onConnected and onLocationChanged
	 * also run, opens SalonList only when the user asked for it; it is cleared once that screen is
	 * launched.
	 */
	private boolean nearbyClicked = false;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

	/**
	 * Provides the entry point to Google Play services.
	 */
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Preferences.getInstance().load(this);

		// The client is built only when Play services are available; otherwise mGoogleApiClient
		// stays null, and onStart, getCurrentLocation and onDestroy check for that.
		if (Utils.checkPlayServices(this, PLAY_SERVICES_RESOLUTION_REQUEST)) {
			buildGoogleApiClient();
		}

		popUpWindow = new PopupWindow();

		autoSearch = (AutoCompleteTextView) findViewById(R.id.autoSearchView);
		// A threshold of 1 lets the drop-down filter the current adapter after one character,
		// while server searches start only above three.
		autoSearch.setThreshold(1);

		autoSearch.setTypeface(Typefaces.get(Home.this, "Helvetica-Normal"));
		searchAdapter = new ArrayAdapter<String>(this, R.layout.search_item);
		autoSearch.setAdapter(searchAdapter);
		autoSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				String text = charSequence.toString();
				// Emptying the box also clears the hint; onResume sets the "search" hint again.
				if (text.length() == 0) {
					autoSearch.setHint("");
				} else {
					// Only text longer than three characters is sent, so typing "hair" sends the
					// first request and each later change to the text sends another.
					if (text != null && text.length() > 3)
						getSearchResults(text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		autoSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent listIntent = new Intent(Home.this,
						SalonSearchResults.class);
				// The click position refers to the filtered drop-down, so it is turned back into
				// an index into displayItems, whose order matches searchArray; if only the third
				// entry matched, position 0 becomes index 2.
				position = Arrays.asList(displayItems).indexOf(
						parent.getItemAtPosition(position));
				try {
					listIntent.putExtra("SEARCH_KEY",
							searchArray.getJSONObject(position).getString(
									"searchKey"));
					listIntent
							.putExtra("SEARCH_VALUE", searchArray
									.getJSONObject(position).getString(
											"searchValue"));
					listIntent.putExtra("SEARCH_HELPER", searchArray
							.getJSONObject(position).getString("searchHelper"));
					listIntent.putExtra("SEARCH_SERVICES", searchArray
							.getJSONObject(position).getString("services"));
					// A text search passes an empty service name and service number 0.
					listIntent.putExtra("SERVICE_NAME", "");
					listIntent.putExtra("SERVICE_NUMBER", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(listIntent);
			}

		});

		locProgressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_DARK);
		locProgressDialog.setMessage("Loading...");
		locProgressDialog.setCancelable(true);

		// Labels for the nine category rows, in the same order as serviceImages; a row's position
		// is passed on as SERVICE_NUMBER.
		serviceNames = new String[] { "HAIR SERVICE", "FACE & BODY", "SPA",
				"MAKEUP & BRIDAL", "MEDISPA", "TATTOO & PIERCING", "NAILS",
				"TUTORIALS", "OFFERS" };

		timeHolder = (TextView) findViewById(R.id.timerLabel);
		timeHolder.setTypeface(Typefaces.get(Home.this, "Helvetica-Normal"));
		selectLocationLabel = (TextView) findViewById(R.id.locationLabel);
		selectLocationLabel.setTypeface(Typefaces
				.get(Home.this, "Helvetica-Normal"));

		nearMeButton = (ImageView) findViewById(R.id.nearbyButton);
		lastViewButton = (ImageView) findViewById(R.id.lastViewButton);
		userProfile = (ImageView) findViewById(R.id.userProfile);
		moreButton = (ImageView) findViewById(R.id.moreButton);

		selectLocationLabel.setOnClickListener(this);
		userProfile.setOnClickListener(this);
		nearMeButton.setOnClickListener(this);
		lastViewButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		serviceList = (ListView) findViewById(R.id.servicesList);
		serviceAdapter = new ServiceListAdapter(this, serviceNames);
		serviceList.setAdapter(serviceAdapter);

		serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Category rows open SalonList with empty coordinates and an empty launch type;
				// only the row position tells it which service was picked.
				Intent intent = new Intent(Home.this, SalonList.class);
				intent.putExtra("SALON_LAT_KEY", "");
				intent.putExtra("SALON_LONG_KEY", "");
				intent.putExtra("SERVICE_NUMBER", position);
				intent.putExtra("LAUNCH_TYPE", "");
				startActivity(intent);
			}
		});

		initCitySelectDropDown();

		// Starts the clock: run fires after 100 ms and then reposts itself every minute until
		// onDestroy removes it.
		handler.postDelayed(run, 100);

	}

	/**
	 * Fills locationList only from the city-list response Volley already holds in its cache under
	 * the city list URL; no request is made here, so with nothing cached the map stays empty and
	 * the city dialog shows no choices.
	 */
	private void initCitySelectDropDown() {
		locationList = new LinkedHashMap<String, String>();

		// City list is read from the cached response only
		Cache.Entry e = VolleySingleton
				.getInstance(this)
				.getRequestQueue()
				.getCache()
				.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL);
		if (e != null) {
			JSONArray cityArray;
			try {
				// Cache.Entry.data holds the raw response bytes, turned into text here with the
				// platform default charset.
				cityArray = new JSONArray(new String(e.data));
				for (int i = 0; i < cityArray.length(); i++) {
					// A JSON error stops the loop but keeps the cities read before it; a repeated
					// city name keeps its first position in the LinkedHashMap but takes the last
					// id.
					locationList.put(
							cityArray.getJSONObject(i).getString("cityName"),
							cityArray.getJSONObject(i).getString("city_id"));
				}
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}

		}

	}

	/**
	 * Posts the saved city id and the search text as form fields to the search URL. On success the
	 * response's "object" array replaces searchArray, is written into Volley's cache under that
	 * URL, and is turned into a new adapter whose drop-down is shown. Each request replaces the
	 * results of the one before it when its response arrives.
	 */
	protected void getSearchResults(final String searchText) {
		RequestQueue queue = VolleySingleton.getInstance(this)
				.getRequestQueue();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SEARCH_KEY_SUB_URL;

		// Request a string response from the provided URL.
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							printDebugMarker();
							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							// Success needs an "error" object whose errorCode is 0; any other code
							// shows the top-level errorMessage, and a missing key falls into the
							// JSON catch and shows the generic toast.
							if (responseObject.getJSONObject("error").has(
									"errorCode")
									&& responseObject.getJSONObject("error")
											.getInt("errorCode") == 0) {

								searchArray = responseObject
										.getJSONArray("object");
								if (searchArray != null
										&& searchArray.length() >= 0) {
									// The new cache entry has only its data set, so its other
									// fields keep their default values.
									Cache.Entry e = new Cache.Entry();
									e.data = searchArray.toString().getBytes();
									VolleySingleton
											.getInstance(Home.this)
											.getRequestQueue()
											.getCache()
											.put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SEARCH_KEY_SUB_URL,
													e);
									prepareSearchAdapter(searchArray,
											searchText);
									// The adapter is reattached because prepareSearchAdapter built
									// a new instance; showDropDown is also posted to the view's
									// handler so it runs once more on a later pass of the UI
									// message loop.
									searchAdapter.notifyDataSetChanged();
									autoSearch.setAdapter(searchAdapter);
									autoSearch.showDropDown();
									autoSearch.getHandler().post(
											new Runnable() {
												public void run() {
													autoSearch.showDropDown();
												}
											});
								}
							} else {
								Utils.showToast(Home.this,
										responseObject.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToast(Home.this,
									"Error fetching data, please try after sometime!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.showToast(Home.this,
								"Error fetching data, please try after sometime!");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(Home.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("cityId", Preferences.getInstance().locationId);
				params.put("searchString", searchText);
				return params;
			}
		};
		// 25,000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Add the request to the RequestQueue.
		if (Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			Utils.showToast(this,
					"Unable to fetch data, kindly enable internet settings!");
		}

	}

	private void printDebugMarker() {
		System.out.println("abc");

	}

	/**
	 * Builds one display string per search entry: "searchValue" alone when "searchHelper" is
	 * empty, otherwise value and helper joined by " - ", so "Curls" with helper "Salon" becomes
	 * "Curls - Salon". displayItems keeps the JSON array's indexes, which the suggestion click
	 * handler relies on; an entry whose keys are missing leaves null at its index.
	 */
	private void prepareSearchAdapter(JSONArray search, String searchText) {

		String[] emptyItems = { "" };
		searchAdapter = new ArrayAdapter<String>(this, R.layout.search_item,
				R.id.text1, emptyItems);
		displayItems = new String[search.length()];
		for (int i = 0; i < search.length(); i++) {
			try {
				if (search.getJSONObject(i).getString("searchHelper").equals("")
						|| search.getJSONObject(i).getString("searchHelper") == null) {
					displayItems[i] = search.getJSONObject(i).getString(
							"searchValue");
				} else {
					displayItems[i] = search.getJSONObject(i).getString(
							"searchValue")
							+ " - "
							+ search.getJSONObject(i).getString("searchHelper");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The adapter is backed by displayItems itself; getSearchResults attaches it to autoSearch
		// afterwards.
		searchAdapter = new ArrayAdapter<String>(this, R.layout.search_item,
				R.id.text1, displayItems);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Preferences.getInstance().load(this);
		Utils.checkPlayServices(this, PLAY_SERVICES_RESOLUTION_REQUEST);
		// setText("") runs onTextChanged with empty text, which clears the hint, so the hint has
		// to be set after it.
		autoSearch.setText("");
		autoSearch.setHint("search");
		selectLocationLabel.setText(Preferences.getInstance().locationName);
		// With isLoggedInByFB set and a stored image URL, that image is drawn cropped to a circle;
		// with an empty URL the view keeps what it showed before; otherwise the default profile
		// picture is loaded.
		if (Preferences.getInstance().isLoggedInByFB) {
			if (!Preferences.getInstance().userImageURL.equals("")) {
				Picasso.with(this)
						.load(Preferences.getInstance().userImageURL)
						.transform(new CircleTransform())
						.placeholder(R.drawable.icon_person).into(userProfile);
			}
		} else {
			Picasso.with(this).load(R.drawable.ic_foot_profilepic)
					.transform(new CircleTransform())
					.placeholder(R.drawable.icon_person).into(userProfile);
		}
	}

	/**
	 * Builds a full-screen dialog with one radio button per city in locationList, split by
	 * one-pixel gray lines, with the saved city already checked. Picking a city saves its name and
	 * id, updates the label and closes the dialog; setCancelable(false) turns off the back key, so
	 * the dialog closes only by a pick or Cancel.
	 */
	private void showLocationListDialog() {

		String[] emptyLocations = {};
		View dialogView = getLayoutInflater().inflate(
				R.layout.location_dialog_layout, null);
		// Keeps the map's insertion order; the empty array only supplies the element type.
		String[] locationNames = locationList.keySet().toArray(emptyLocations);
		selectLocationDialog = new Dialog(this);
		selectLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectLocationDialog.setContentView(dialogView);
		selectLocationDialog.getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		selectLocationDialog.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);
		RadioGroup radioGroup = (RadioGroup) dialogView
				.findViewById(R.id.radioGroup);

		Button cancel = (Button) dialogView.findViewById(R.id.cancelButton);
		cancel.setTypeface(Typefaces.get(Home.this, "Helvetica-Normal"));

		Preferences.getInstance().load(this);
		String location = Preferences.getInstance().locationName;
		for (int i = 0; i < locationNames.length; i++) {
			RadioButton rButton = new RadioButton(this);
			WindowManager.LayoutParams lParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			rButton.setLayoutParams(lParams);
			rButton.setTypeface(Typefaces.get(Home.this, "Helvetica-Normal"));

			rButton.setText(locationNames[i]);
			// Ids start at 10000 so the listener below can find each button by the checked id; the
			// city at index 2 gets id 10002.
			rButton.setId(i + 10000);
			rButton.setTextColor(Color.BLACK);
			radioGroup.addView(rButton);
			// A divider follows every button except the last.
			if (i < locationNames.length - 1) {
				View v = new View(this);
				v.setLayoutParams(new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.MATCH_PARENT, 1));
				v.setBackgroundColor(getResources().getColor(
						android.R.color.darker_gray));
				radioGroup.addView(v);
			}
			// The saved city is checked before the listener is attached below, so this pre-check
			// neither saves nor closes the dialog.
			if (location.equals(locationNames[i])) {
				radioGroup.check(rButton.getId());
			}
		}
		selectLocationDialog.setCancelable(false);
		selectLocationDialog.show();

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Finds the button by id in the dialog view and uses its text as the key
						// into locationList.
						View view = dialogView.findViewById(checkedId);
						String locName = ((RadioButton) view).getText()
								.toString();
						String locId = locationList.get(locName);
						Preferences.getInstance().locationName = locName;
						Preferences.getInstance().locationId = locId;
						// Saves the choice, then loads it back so the label shows the stored name.
						Preferences.getInstance().save(Home.this);
						Preferences.getInstance().load(Home.this);
						selectLocationLabel
								.setText(Preferences.getInstance().locationName);

						selectLocationDialog.dismiss();
					}
				});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectLocationDialog != null) {
					selectLocationDialog.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Offers to open the system location settings; Cancel only closes the dialog.
	 */
	private void launchGPSDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Please go to settings and enable location services to use this feature.")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}

						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						});
		AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Reads the fused provider's last known location when the client is connected. With a location
	 * it dismisses the progress dialog and, if a nearby request is pending, opens SalonList with
	 * the coordinates as strings. Without one, and with a pending request, it shows the settings
	 * dialog when GPS is off, or otherwise subscribes to updates so onLocationChanged calls back
	 * here.
	 */
	private void getCurrentLocation() {
		boolean connected = mGoogleApiClient != null && mGoogleApiClient.isConnected();
		mLastLocation = connected ? LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient) : null;
		if (mLastLocation != null) {
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			if (locProgressDialog != null) {
				locProgressDialog.dismiss();
			}
			// A fix with a latitude or longitude of exactly 0 does not launch anything and leaves
			// nearbyClicked set.
			if (nearbyClicked && (latitude != 0 && longitude != 0)) {
				nearbyClicked = false;
				Intent intent = new Intent(Home.this, SalonList.class);
				intent.putExtra("SALON_LAT_KEY", Double.toString(latitude));
				intent.putExtra("SALON_LONG_KEY", Double.toString(longitude));
				intent.putExtra("LAUNCH_TYPE", "NEAR_BY");
				startActivity(intent);
			}
		} else {
			if (nearbyClicked) {
				nearbyClicked = false;
				if (locProgressDialog != null) {
					locProgressDialog.dismiss();
				}
				// Only the GPS provider decides whether the settings dialog is shown.
				LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
				boolean enabled = service
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!enabled)
					launchGPSDialog();
				else {
					// The flag is set again so the fix that arrives through onLocationChanged
					// still launches SalonList.
					nearbyClicked = true;
					if (connected)
						LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
				}
			}
		}

	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	@SuppressWarnings("deprecation")
	protected synchronized void buildGoogleApiClient() {

		// Registers this activity for connection success and failure, and creates the default
		// LocationRequest used when updates are requested.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		mLocationRequest = LocationRequest.create();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.locationLabel:
			showLocationListDialog();
			break;
		// The progress dialog is shown before the lookup; when getCurrentLocation runs from here
		// it dismisses the dialog whether or not a location is found, because nearbyClicked is
		// already set.
		case R.id.nearbyButton:
			nearbyClicked = true;
			locProgressDialog.show();
			getCurrentLocation();
			break;
		case R.id.moreButton:
			// A second tap on the more button closes the popup that is already open.
			if (popUpWindow.isShowing()) {
				popUpWindow.dismiss();
			} else {
				try {
					// We need to get the instance of the LayoutInflater
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					LinearLayout viewGroup = (LinearLayout) findViewById(R.id.pop_element);
					// With a non-null root, inflate attaches the layout to that root and returns
					// the root; with a null root it returns the inflated layout itself.
					View layout = inflater.inflate(R.layout.popup_layout,
							viewGroup);
					popUpWindow.setContentView(layout);
					// 180 scaled pixels converted to pixels; at a scaledDensity of 2.0 the popup
					// is 360 px wide.
					float width = 180 * getResources().getDisplayMetrics().scaledDensity;
					popUpWindow.setWidth((int) width);
					popUpWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					popUpWindow.setBackgroundDrawable(new ColorDrawable(
							android.R.color.transparent));
					// A focusable, outside-touchable popup with a background closes when the user
					// taps outside it.
					popUpWindow.setFocusable(true);
					popUpWindow.setOutsideTouchable(true);
					popUpWindow.showAsDropDown(moreButton);
					// setting the adapter
					String[] popUpcontent = { "ABOUT US", "CONTACT US",
							"RATE US" };
					ListView lv_popup = (ListView) layout
							.findViewById(R.id.popUpList);
					lv_popup.setAdapter(new ArrayAdapter<String>(this,
							R.layout.pop_item, R.id.pop_item, popUpcontent));
					lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (popUpWindow != null && popUpWindow.isShowing()) {
								popUpWindow.dismiss();
							}
							Intent intent;
							// Positions follow popUpcontent: 0 opens About, 1 opens an email
							// chooser, 2 opens the store listing through a market URI.
							switch (position) {
							case 0:
								intent = new Intent(Home.this, About.class);
								startActivity(intent);
								break;
							case 1:
								Intent email = new Intent(Intent.ACTION_SEND);
								email.putExtra(Intent.EXTRA_EMAIL,
										new String[] { "support@mail.example" });
								email.putExtra(Intent.EXTRA_SUBJECT,
										"Customer Care - Hooter");
								email.putExtra(Intent.EXTRA_TEXT, "");
								email.setType("message/rfc822");

								startActivity(Intent.createChooser(email,
										"Write to us with your issue!"));
								break;
							case 2:
								Uri uri = Uri
										.parse("market://details?id=com.evvorix.hooter");
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, uri);
								// If no installed app handles the market URI, a toast is shown
								// instead.
								try {
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									Utils.showToast(Home.this,
											"Couldn't launch the market");
								}
								break;

							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.userProfile:
			Preferences.getInstance().load(Home.this);
			// Users signed up by either method go to their profile; everyone else goes to sign-up.
			if (Preferences.getInstance().isLoggedInByFB
					|| Preferences.getInstance().isRegisteredByEmail) {
				Intent profileIntent = new Intent(Home.this, UserProfile.class);
				startActivity(profileIntent);
			} else {
				Intent intent = new Intent(Home.this, SignUp.class);
				startActivity(intent);
			}
			break;
		case R.id.lastViewButton:
			Intent viewIntent = new Intent(Home.this, LastView.class);
			startActivity(viewIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Refer to the javadoc for ConnectionResult to see what error codes
		// might be returned in onConnectionFailed.
		Log.i("Home", "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	@Override
	public void onConnected(Bundle bundle) {

		// If nearbyClicked is still set, a fix that is already available on connection launches
		// SalonList here; otherwise this only refreshes mLastLocation.
		getCurrentLocation();

	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are removed at the first callback, so each nearby request takes a single fix,
		// which getCurrentLocation then reads as the last known location.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		getCurrentLocation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason.
		// We call connect() to attempt to re-establish the connection.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			// Connects on every start; onConnected follows once the connection is made.
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clock from reposting and ends location updates; the connected check skips the
		// API call on a client that is not connected.
		handler.removeCallbacks(run);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	/**
	 * Row adapter for the category list: its count comes from the names array, and getItem and
	 * getItemId return null and 0, since the click handler uses only the position.
	 */
	private class ServiceListAdapter extends BaseAdapter {
		Context context;
		String[] serviceName;
		LayoutInflater inflater;

		private ServiceListAdapter(Context context, String[] serviceName) {
			this.context = context;
			this.serviceName = serviceName;
			inflater = (LayoutInflater) this.context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return serviceName.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the Holder tag, so the typeface is set once per new
			// row; text and background are set on every call because a recycled row still shows
			// its old position.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.service_list_item, null);
				holder.serviceV = (TextView) convertView
						.findViewById(R.id.serviceName);
				holder.serviceV.setTypeface(Typefaces.get(Home.this,
						"Helvetica-Normal"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.serviceV.setText(serviceName[position]);
			holder.serviceV.setBackgroundResource(serviceImages[position]);

			return convertView;
		}

	}

	private class Holder {
		TextView serviceV;
	}

	/**
	 * Created while the activity is constructed, on the UI thread, so run executes there and may
	 * update timeHolder.
	 */
	private Handler handler = new Handler();
	// Updates the clock label every minute
	private Runnable run = new Runnable() {

		@Override
		public void run() {

			// Formats the time on a 12-hour clock with the AM/PM marker, then lowercases it,
			// giving for example "09:05 pm".
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			timeHolder.setText(sdf.format(new Date()).toLowerCase(Locale.US));

			// Reposts itself 60,000 ms later; the timer is not aligned to minute boundaries, so
			// the label can trail the real minute change by up to a minute.
			handler.postDelayed(this, 60000);
		}
	};

}
