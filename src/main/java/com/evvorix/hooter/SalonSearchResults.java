/*
 * Shows search results as nine swipeable category tabs, with a footer of buttons for home, nearby
 * search, last viewed, profile and a drop-down menu. onCreate reads the search extras from the
 * launching intent and picks the starting tab, either from SERVICE_NUMBER or by scanning the
 * services string. SectionsPagerAdapter passes the same search value, key and helper to every tab
 * fragment. The nearby button sets nearbyClicked and calls getCurrentLocation. That call either
 * opens SalonList with the last known location or waits for onConnected or onLocationChanged to
 * call it again. A Handler keeps a clock label current by reposting itself each minute until
 * onDestroy removes it.
 */
package com.evvorix.hooter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evvorix.hooter.searchfragments.FaceAndBodyServiceFragment;
import com.evvorix.hooter.searchfragments.HairServiceFragment;
import com.evvorix.hooter.searchfragments.MakeupServiceFragment;
import com.evvorix.hooter.searchfragments.MedispaServiceFragment;
import com.evvorix.hooter.searchfragments.NailsServiceFragment;
import com.evvorix.hooter.searchfragments.OffersFragment;
import com.evvorix.hooter.searchfragments.SpaServiceFragment;
import com.evvorix.hooter.searchfragments.TattooServiceFragment;
import com.evvorix.hooter.searchfragments.TutorialFragment;
import com.evvorix.hooter.utils.CircleTransform;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click, connection and location listener, so one instance receives button taps,
 * Play Services connection callbacks and location fixes.
 */
public class SalonSearchResults extends FragmentActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	private ImageView moreButton, nearMe, lastViewButton, userProfile, homeButton;
	/**
	 * currentPage is the tab shown first and defaults to 0, the Hair tab, when neither
	 * SERVICE_NUMBER nor setFragmentIndex changes it.
	 */
	private int currentTabPosition, currentPage = 0, serviceNumber = 0;
	private TextView timeHolder;
	private PopupWindow popUpWindow;
	private static String latitude, longitude;
	private String servicesString, serviceName;
	private ProgressDialog locProgressDialog;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	private Location mLastLocation;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * nearbyClicked marks a pending nearby request. getCurrentLocation opens SalonList only while
	 * it is true and clears it before starting the activity, so a later location callback does not
	 * open a second list.
	 */
	private boolean mRequestingLocationUpdates=false, nearbyClicked=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salon_search_list);
		// Without Play Services the client is never built, so mGoogleApiClient stays null. onStart
		// skips connecting, and getCurrentLocation then finds no location.
		if (Utils.checkPlayServices(SalonSearchResults.this,
				PLAY_SERVICES_RESOLUTION_REQUEST))
			buildGoogleApiClient();

		// Created once and reused for every nearby request. It is cancelable so the user can back
		// out of the wait, and getCurrentLocation dismisses it when a fix arrives or the request
		// is dropped.
		locProgressDialog = new ProgressDialog(SalonSearchResults.this, ProgressDialog.THEME_HOLO_DARK);
		locProgressDialog.setMessage("Loading...");
		locProgressDialog.setCancelable(true);

		// SEARCH_SERVICES drives the choice of starting tab below. SERVICE_NUMBER falls back to 0
		// when the extra is absent.
		servicesString = getIntent().getExtras().getString("SEARCH_SERVICES");
		serviceNumber = getIntent().getExtras().getInt("SERVICE_NUMBER", 0);
		serviceName = getIntent().getExtras().getString("SERVICE_NAME");


		// When a services string is present, an empty SERVICE_NAME means the tab is derived from
		// the string; otherwise SERVICE_NUMBER is used directly as the tab index. Example:
		// services "Face, Nails" with an empty name gives tab 1.
		if(servicesString!= null && servicesString != ""){
			if(serviceName.equals("")){
				setFragmentIndex();
			}
			else{
				currentPage = serviceNumber;
			}				
		}
		
		System.out.println("current = "+currentPage);
		popUpWindow = new PopupWindow();

		// Create the adapter that will return a fragment for each of the
		// service sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		latitude = getIntent().getStringExtra("SALON_LAT_KEY");
		longitude = getIntent().getStringExtra("SALON_LONG_KEY");

		moreButton = (ImageView) findViewById(R.id.moreButton);
		moreButton.setOnClickListener(SalonSearchResults.this);

		nearMe = (ImageView) findViewById(R.id.nearbyButton);
		nearMe.setOnClickListener(SalonSearchResults.this);

		timeHolder = (TextView) findViewById(R.id.timerLabel);
		timeHolder.setTypeface(Typefaces.get(SalonSearchResults.this,
				"Helvetica-Normal"));

		lastViewButton = (ImageView) findViewById(R.id.lastViewButton);
		lastViewButton.setOnClickListener(SalonSearchResults.this);

		userProfile = (ImageView) findViewById(R.id.userProfile);
		userProfile.setOnClickListener(SalonSearchResults.this);

		homeButton = (ImageView) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(SalonSearchResults.this);

		// Starts the clock after 100 ms. The runnable then reposts itself every minute until
		// onDestroy removes it.
		handler.postDelayed(run, 100);

		// Applied after setAdapter, because the pager has no pages to select until it has an
		// adapter.
		mViewPager.setCurrentItem(currentPage);
	}

	// Picks the starting tab from the searched services
	private void setFragmentIndex() {
		// Checks run in tab order and the first match wins, so "Nails and Hair" gives 0, not 6.
		// Matching is case-sensitive, so "Medispa" does not match "SPA" and reaches tab 4. With no
		// match, currentPage keeps its earlier value.
		if(servicesString.contains("Hair"))
			currentPage = 0;
		else if(servicesString.contains("Face"))
			currentPage = 1;
		else if(servicesString.contains("SPA"))
			currentPage = 2;
		else if(servicesString.contains("Makeup"))
			currentPage = 3;
		else if(servicesString.contains("Medispa"))
			currentPage = 4;
		else if(servicesString.contains("Tattoo"))
			currentPage = 5;
		else if(servicesString.contains("Nails"))
			currentPage = 6;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter implements
	ViewPager.OnPageChangeListener {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment with the three search extras copied from the
			// activity's intent. FragmentPagerAdapter calls this only the first time a position is
			// needed and keeps that fragment afterwards. Positions 0 to 6 match the indices
			// setFragmentIndex picks, and 7 and 8 are the tutorial and offers tabs.
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			bundle.putString("searchValue", getIntent().getExtras().getString("SEARCH_VALUE"));
			bundle.putString("searchKey", getIntent().getExtras().getString("SEARCH_KEY"));
			bundle.putString("searchHelper", getIntent().getExtras().getString("SEARCH_HELPER"));
			switch (position) {
			case 0:
				fragment = new HairServiceFragment();
				fragment.setArguments(bundle);
				break;
			case 1:
				fragment = new FaceAndBodyServiceFragment();
				fragment.setArguments(bundle);
				break;
			case 2:
				fragment = new SpaServiceFragment();
				fragment.setArguments(bundle);
				break;
			case 3:
				fragment = new MakeupServiceFragment();
				fragment.setArguments(bundle);
				break;
			case 4:
				fragment = new MedispaServiceFragment();
				fragment.setArguments(bundle);
				break;
			case 5:
				fragment = new TattooServiceFragment();
				fragment.setArguments(bundle);
				break;
			case 6:
				fragment = new NailsServiceFragment();
				fragment.setArguments(bundle);
				break;
			case 7:
				fragment = new TutorialFragment();
				fragment.setArguments(bundle);
				break;
			case 8:
				fragment = new OffersFragment();
				fragment.setArguments(bundle);
				break;
			}			
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// Must stay in step with the cases in getItem and getPageTitle, which cover positions
			// 0 to 8, so every position in range gets a fragment and a title.
			return 9;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position n takes its title from service_title_(n+1); for example, position 0 uses
			// service_title_1.
			String res = null;
			switch (position) {
			case 0:
				res = getString(R.string.service_title_1);
				break;
			case 1:
				res = getString(R.string.service_title_2);
				break;
			case 2:
				res = getString(R.string.service_title_3);
				break;
			case 3:
				res = getString(R.string.service_title_4);
				break;
			case 4:
				res = getString(R.string.service_title_5);
				break;
			case 5:
				res = getString(R.string.service_title_6);
				break;
			case 6:
				res = getString(R.string.service_title_7);
				break;
			case 7:
				res = getString(R.string.service_title_8);
				break;
			case 8:
				res = getString(R.string.service_title_9);
				break;
			}
			return res;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentTabPosition = arg0;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so run executes there and may
	 * update timeHolder.
	 */
	private Handler handler = new Handler();
	// Refreshes the clock label every minute
	private Runnable run = new Runnable() {

		@Override
		public void run() {

			// Example: 14:05 formats as "02:05 PM" and is shown as "02:05 pm". Each repost is one
			// minute after the last run rather than on the minute boundary, so the label can trail
			// the real minute change by up to a minute.
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			timeHolder.setText(sdf.format(new Date()).toLowerCase(Locale.US));
			handler.postDelayed(this, 1000 * 60);
		}
	};

	private void launchGPSDialog() {
		// The positive button opens the system location settings and the negative one only closes
		// the dialog. nearbyClicked is already cleared by then, so the user presses nearby again
		// after enabling GPS.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage("Please go to settings and enable location services to use this feature.");
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = alertDialog.create();
		// Requested before show, because window features cannot be added once the dialog's content
		// is set up.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	private void getCurrentLocation(){
		// Returns the cached last fix, which can be null, and null while the client is not connected.
		boolean connected = mGoogleApiClient != null && mGoogleApiClient.isConnected();
		mLastLocation = connected ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
		if (mLastLocation != null) {
			double lat = mLastLocation.getLatitude();
			double lng = mLastLocation.getLongitude();
			if(locProgressDialog!=null)
				locProgressDialog.dismiss();
			// A reading of exactly 0 for either coordinate is treated as no usable fix; the dialog
			// is still dismissed but nearbyClicked stays set.
			if(nearbyClicked && lat!=0 && lng!=0){
				nearbyClicked = false;
				Intent nearByIntent = new Intent(SalonSearchResults.this, SalonList.class);
				// The coordinates go as strings under the same extra keys this activity reads in
				// onCreate, with LAUNCH_TYPE marking a nearby search.
				nearByIntent.putExtra("SALON_LAT_KEY", Double.toString(lat));
				nearByIntent.putExtra("SALON_LONG_KEY", Double.toString(lng));
				nearByIntent.putExtra("LAUNCH_TYPE", "NEAR_BY");
				startActivity(nearByIntent);
			}
		} else {
			// Without a fix, only a pending nearby request reacts; calls from onConnected with
			// nothing pending do nothing.
			if(nearbyClicked){
				nearbyClicked = false;
				if(locProgressDialog!=null)
					locProgressDialog.dismiss();
				LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
			    // When GPS is off, the user is asked to enable it. When GPS is on but no fix
			    // exists yet, nearbyClicked is set again so the next result, onConnected or the
			    // first fix of the location updates asked for here, completes the request.
			    if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			            launchGPSDialog();					    	
			    }else{
			    	nearbyClicked = true;
			    	// While disconnected, no updates are requested, and the request waits for
			    	// onConnected to call back in.
			    	if(connected)
			    		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			    }
			}
		}

	}

	protected synchronized void buildGoogleApiClient() {
		// Registers this activity for connection results; the client is connected in onStart. The
		// LocationRequest sets no interval or priority, so it keeps the library defaults.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).addApi(LocationServices.API)
		.build();
		mLocationRequest = LocationRequest.create();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.homeButton:
			Intent intent = new Intent(this, Home.class);
			// CLEAR_TOP reuses an existing Home in the task and finishes the activities above it,
			// including this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.nearbyButton:
			nearbyClicked = true;
			// The dialog is shown before the lookup so getCurrentLocation can dismiss it on every
			// path it takes.
			locProgressDialog.show();
			getCurrentLocation();
			break;
		case R.id.moreButton:
			// The more button toggles the popup: a second tap closes it instead of building it
			// again.
			if (popUpWindow.isShowing()) {
				popUpWindow.dismiss();
			} else {

				try {
					LinearLayout viewGroup = (LinearLayout) findViewById(R.id.pop_element);
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

					View layout = layoutInflater.inflate(
							R.layout.popup_layout, viewGroup);

					popUpWindow.setContentView(layout);
					// Example: with scaledDensity 2.0 the popup is 360 pixels wide. scaledDensity
					// also follows the user's font size setting, so larger text widens the popup.
					float width = 180 * getResources().getDisplayMetrics().scaledDensity;
					popUpWindow.setWidth((int) width);
					popUpWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
					popUpWindow.setBackgroundDrawable(new ColorDrawable(
							android.R.color.transparent));
					// Focusable plus outside-touchable lets a touch outside the popup or the back
					// key close it.
					popUpWindow.setFocusable(true);
					popUpWindow.setOutsideTouchable(true);
					popUpWindow.showAsDropDown(moreButton);

					String popUpcontent[] = { "ABOUT US", "CONTACT US", "RATE US" };

					ListView lv_popup = (ListView) layout
							.findViewById(R.id.popUpList);

					lv_popup.setAdapter(new ArrayAdapter<String>(
							SalonSearchResults.this, R.layout.pop_item,
							R.id.pop_item, popUpcontent));

					lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {

							// Closed before acting so the popup is not left over the next screen.
							if (popUpWindow != null && popUpWindow.isShowing()) {
								popUpWindow.dismiss();
							}

							// The positions follow the order of popUpcontent: 0 is about, 1 is email, 2 is
							// rate.
							switch (position) {
							case 0:
								Intent i = new Intent(SalonSearchResults.this,
										About.class);
								startActivity(i);

								break;

							case 1:
								Intent email = new Intent(
										android.content.Intent.ACTION_SEND);
								email.putExtra(
										android.content.Intent.EXTRA_EMAIL,
										new String[] { "support@salon-app.example" });
								email.putExtra(Intent.EXTRA_SUBJECT,
										"Customer Connect");
								email.putExtra(Intent.EXTRA_TEXT, "");
								// The message/rfc822 type limits the chooser to apps that handle
								// email.
								email.setType("message/rfc822");
								startActivity(Intent.createChooser(email,
										"Write to us with your issue!"));
								break;
							case 2:
								Uri uri = Uri
								.parse("market://details?id="
										+ "com.evvorix.hooter");
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, uri);
								// Devices without a store app have no handler for the market:
								// scheme; the exception is caught and shown as a toast instead.
								try {
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									Utils.showToast(SalonSearchResults.this, "Couldn't launch the market");
								}
								break;
							}
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.userProfile:
			Preferences.getInstance().load(SalonSearchResults.this);
			// Either a Facebook login or an email registration counts as signed in; anyone else is
			// sent to SignUp.
			if (Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isRegisteredByEmail) {
				Intent profileIntent = new Intent(SalonSearchResults.this,
						UserProfile.class);
				startActivity(profileIntent);
			} else {
				Intent signUpIntent = new Intent(SalonSearchResults.this,
						SignUp.class);
				startActivity(signUpIntent);
			}
			break;

		case R.id.lastViewButton:
			Intent viewIntent = new Intent(SalonSearchResults.this,
					LastView.class);
			startActivity(viewIntent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, so a login or logout done elsewhere updates the
		// footer image. Only a Facebook user without email registration gets the remote photo;
		// everyone else gets the bundled picture. Both are cropped to a circle, with icon_person
		// shown while loading.
		Preferences.getInstance().load(SalonSearchResults.this);
		// set the user profile image:
		if(Preferences.getInstance().isLoggedInByFB && !Preferences.getInstance().isRegisteredByEmail)
			Picasso.with(SalonSearchResults.this)
					.load(Preferences.getInstance().userImageURL)
					.transform(new CircleTransform()).placeholder(R.drawable.icon_person)
					.into(userProfile);
		else	
			Picasso.with(SalonSearchResults.this)
					.load(R.drawable.ic_foot_profilepic)
					.transform(new CircleTransform()).placeholder(R.drawable.icon_person)
					.into(userProfile);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (popUpWindow.isShowing()) {
			popUpWindow.dismiss();
		}
	}

	/**
	 * The failure is only logged and no resolution is attempted, so a nearby request gets no
	 * location from this client.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Refer to the javadoc for ConnectionResult to see what error codes
		// might be returned in onConnectionFailed.
		Log.i("SalonSearchResults", "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Gets the most recent location currently available, which may be null.
		getCurrentLocation();
		
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are removed after the first fix, so each nearby request uses one fix.
		// getCurrentLocation then reads it back through getLastLocation.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		getCurrentLocation();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnecting leads to onConnected, which runs getCurrentLocation again for any pending
		// request.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The client is null when the Play Services check in onCreate failed, and nothing is
		// connected.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clock runnable so nothing is posted to a destroyed activity, and drops any
		// location updates left from a nearby request.
		handler.removeCallbacks(run);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}
}
