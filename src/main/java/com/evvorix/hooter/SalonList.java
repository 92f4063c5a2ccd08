/*
 * Shows salons for nine service categories as swipeable pages, with a locked side drawer for
 * filtering and sorting, an autocomplete search box, a city picker, a near-me button and an
 * overflow menu. A group of Boolean flags records the latest filter or sort choice made in the
 * drawer. The drawer's accept buttons read those flags and call the matching method on the
 * fragment of the visible page, which is found by the tag FragmentPagerAdapter gives it. Search
 * suggestions come from the current fragment's salon array while a filter is active, and from a
 * server POST otherwise. The Google API client connects in onStart, and onConnected leads to
 * getCurrentLocation, which relaunches this activity with coordinates after the near-me button is
 * tapped. A main-thread Handler refreshes the clock label about once a minute until onDestroy.
 */
package com.evvorix.hooter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.evvorix.hooter.fragments.FaceAndBodyServiceFragment;
import com.evvorix.hooter.fragments.HairServiceFragment;
import com.evvorix.hooter.fragments.MakeupServiceFragment;
import com.evvorix.hooter.fragments.MedispaServiceFragment;
import com.evvorix.hooter.fragments.NailsServiceFragment;
import com.evvorix.hooter.fragments.OffersFragment;
import com.evvorix.hooter.fragments.SpaServiceFragment;
import com.evvorix.hooter.fragments.TattooServiceFragment;
import com.evvorix.hooter.fragments.TutorialFragment;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.CircleTransform;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for API client connection events, view clicks and fused
 * location updates, so `this` is passed wherever one of these callbacks is needed.
 */
public class SalonList extends FragmentActivity implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,
View.OnClickListener, LocationListener {

	/**
	 * Replaced by a fresh instance when the user picks a new city, so any code holding the old
	 * adapter would see stale pages.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	private DrawerLayout drawerLayout;
	/**
	 * Shown just before each filterData call made from the drawer. It cannot be cancelled by the
	 * user, and being public and static it can be reached without a reference to this activity.
	 */
	public static ProgressDialog filterProgress;
	/**
	 * Read from the LAUNCH_TYPE extra and copied into the arguments of every page fragment.
	 */
	private String launch_type;

	/**
	 * Kept as strings exactly as they arrive in the launching intent and passed unchanged to each
	 * fragment; when both are non-empty the near-me button is tinted in onCreate.
	 */
	private String latitude;
	private String longitude;

	/**
	 * Index of the selected pager page, from 0 to 8. It starts from the SERVICE_NUMBER extra
	 * (default 0), follows onPageSelected, and is reapplied in onResumeFragments.
	 */
	private int currentPage;

	/**
	 * Written only in the city-change listener, where it holds the page to return to after the
	 * adapter is swapped.
	 */
	private int currentFragment;

	/**
	 * City name to city id. LinkedHashMap keeps insertion order, so the city dialog lists names in
	 * the order of the cached response.
	 */
	private LinkedHashMap<String,String> locationList; 
	private Button fromTimePicker;
	private Button toTimePicker;
	private Button filterButton;
	private Button sortByButton;
	private Button cardAvail;
	private Button cardNotAvail;

	private ViewPager mViewPager;

	private RelativeLayout filterDrawer;

	private ImageView moreButton;
	private ImageView filterToggle;
	private ImageView nearMe;
	private ImageView userProfile;
	private ImageView lastViewButton;
	private ImageView homeButton;

	private LinearLayout filterLayout;
	private LinearLayout sortByLayout;

	private TextView filterAcceptButton;
	private TextView sortAcceptButton;
	private TextView timeHolder;
	private TextView selectLocationLabel;
	private TextView removeFilter;

	private RadioGroup sortRadioGroup;
	private RadioButton removeSortBtn;

	private PopupWindow popUpWindow;

	/**
	 * Built as hour:minute with no zero padding, so 9:05 pm gives "21:5". maxTime is reset to ""
	 * each time a new start time is chosen.
	 */
	private String minTime;
	private String maxTime;

	/**
	 * The flags below act as a single "latest choice" record: every handler sets at most one of
	 * them true and clears the rest. acceptFilter checks time, male, female, card-available and
	 * card-not-available in that order; acceptSort checks distance, rating, stylist and removed.
	 */
	private Boolean timeChanged = false;
	private Boolean maleFilterChanged = false;
	private Boolean femaleFilterChanged = false;
	private Boolean distSortSet = false;
	private Boolean ratingSortSet = false;
	private Boolean stylistSortSet = false;
	
	private Boolean cardAvailFilterChanged = false;
	private Boolean cardNonAvailFilterChanged = false;
	
	private Boolean sortRemoved = false;
	/**
	 * Selects the search mode. When true, suggestions are built locally from the visible
	 * fragment's salons; when false, text longer than three characters is sent to the server.
	 */
	private Boolean isFilterModeOn = false;

	private ImageView filterByMale;
	private ImageView filterByFemale;

	private AutoCompleteTextView autoSearch;

	private ArrayAdapter<String> searchAdapter;

	/**
	 * Last array returned by the server search. Item clicks find their entry by matching the
	 * "searchValue - searchHelper" label built in prepareSearchAdapter.
	 */
	private JSONArray searchArray;

	/**
	 * Label of the last filter or sort applied, for example "Time", "Male", "CardAvail" or "None".
	 */
	private String filterType = "None";


	/**
	 * Shown while the near-me lookup runs. It is cancelable and is dismissed once a location
	 * result or failure path is reached.
	 */
	private ProgressDialog locProgressDialog;


	/**
	 * Stays null when the Play services check in onCreate fails, so the methods that use it test
	 * for null or for a connection first.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Created with LocationRequest defaults in buildGoogleApiClient and used for the one-shot
	 * update in getCurrentLocation.
	 */
	private LocationRequest mLocationRequest;

	/**
	 * Google api callback methods
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failed connection is only logged. There is no retry here, so location features stay
		// idle until the next onStart.
		Log.i("Salon List", "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	/**
	 * If near-me was tapped before the connection finished, this call completes that request;
	 * otherwise it only reads the last location.
	 */
	@Override
	public void onConnected(Bundle arg0) {

		// Once connected with google api, get the location
		getCurrentLocation();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects straight away; onConnected then runs again and repeats the location read.
		mGoogleApiClient.connect();
	}

	/**
	 * Salon array taken from the visible fragment while typing in filter mode. The item-click
	 * handler indexes into this same array, so the click must follow a text change on the same
	 * page.
	 */
	private JSONArray salonSearchList;

	private Dialog selectLocationDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salon_list);
		// The client is built only when Play services are usable; otherwise it stays null and
		// onStart skips the connect call.
		if(Utils.checkPlayServices(this,PLAY_SERVICES_RESOLUTION_REQUEST)){
			buildGoogleApiClient();
		}
		// Both progress dialogs are created once and reused for every lookup and filter request.
		locProgressDialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_DARK);
		locProgressDialog.setMessage("Fetching Location...");
		locProgressDialog.setCancelable(true);
		filterProgress = new ProgressDialog(this,AlertDialog.THEME_HOLO_DARK);
		filterProgress.setMessage("Fetching Data...");
		filterProgress.setCancelable(false);
		// Created empty; its content, size and list are set each time the more button opens it.
		popUpWindow = new PopupWindow();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Checking this button can fire the sort group's removeSort branch, which clears every
		// flag and resets the gender icons. For this reason the filter handlers check it before
		// they set their own flags.
		removeSortBtn = (RadioButton) findViewById(R.id.removeSort);

		latitude = getIntent().getStringExtra("SALON_LAT_KEY");

		longitude = getIntent().getStringExtra("SALON_LONG_KEY");

		currentPage = getIntent().getIntExtra("SERVICE_NUMBER", 0);

		launch_type = getIntent().getStringExtra("LAUNCH_TYPE");

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		
		// Locked closed so a swipe cannot open the drawer. openDrawer still works, so only the
		// filter toggle button opens it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		filterDrawer = (RelativeLayout) findViewById(R.id.filterDrawerView);
		
		// The drawer's id matches no case in onClick, so a tap on its background is consumed and
		// does nothing.
		filterDrawer.setOnClickListener(this);

		moreButton = (ImageView) findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);

		filterToggle = (ImageView) findViewById(R.id.filterToggleButton);
		nearMe = (ImageView) findViewById(R.id.nearbyButton);
		nearMe.setOnClickListener(this);
		filterToggle.setOnClickListener(this);
		
		filterAcceptButton = (TextView) findViewById(R.id.acceptFilter);
		filterAcceptButton.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));
		filterAcceptButton.setOnClickListener(this);
		
		sortAcceptButton = (TextView) findViewById(R.id.acceptSort);
		sortAcceptButton.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));
		sortAcceptButton.setOnClickListener(this);
		
		filterButton = (Button) findViewById(R.id.filterButton);
		filterButton.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));
		filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		filterButton.setOnClickListener(this);

		sortByButton = (Button) findViewById(R.id.sortByButton);
		sortByButton.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));
		sortByLayout = (LinearLayout) findViewById(R.id.sortByLayout);
		sortByButton.setOnClickListener(this);

		filterByMale = (ImageView) findViewById(R.id.maleFilter);
		
		cardAvail = (Button) findViewById(R.id.cardAvail);
		cardAvail.setOnClickListener(this);
		
		cardNotAvail = (Button) findViewById(R.id.cardNotAvail);
		cardNotAvail.setOnClickListener(this);
		
		filterByMale.setOnClickListener(this);
		// The tags encode the toggle state: 1 and 2 mean male off and on, 3 and 4 mean female off
		// and on. The click handlers and acceptFilter read these values.
		filterByMale.setTag(1);

		filterByFemale = (ImageView) findViewById(R.id.femaleFilter);
		filterByFemale.setOnClickListener(this);
		filterByFemale.setTag(3);

		removeFilter = (TextView) findViewById(R.id.removeFilter);
		removeFilter.setOnClickListener(this);

		fromTimePicker = (Button) findViewById(R.id.fromTimePicker);
		toTimePicker = (Button) findViewById(R.id.ToTimePicker);

		// Opens a 12-hour picker set to the current time. Choosing a start time makes the
		// time-range filter the active choice and resets every other filter control.
		fromTimePicker.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(SalonList.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						// Done first, because a change of the radio state runs the removeSort
						// branch, which would otherwise wipe the flags set below.
						removeSortBtn.setChecked(true);
						minTime = selectedHour+":"+selectedMinute;
						// Clearing maxTime means a previously chosen end time is not reused with a
						// new start time; acceptFilter then sends an empty maximum unless the end
						// picker is used again.
						maxTime = "";
						fromTimePicker.setText(Utils.convert24HourTimeTo12Hour(selectedHour+":"+selectedMinute));
						timeChanged = true;
						distSortSet = false;
						ratingSortSet = false;
						stylistSortSet = false;
						maleFilterChanged = false;
						femaleFilterChanged = false;
						cardAvailFilterChanged = false;
						cardNonAvailFilterChanged = false;
						sortRemoved = false;
						isFilterModeOn = true;
						filterType = "Time";
						cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
						cardAvail.setBackgroundResource(R.drawable.toggle_button);
						filterByFemale.setImageResource(R.drawable.ic_filter_female);
						filterByFemale.setTag(3);
						filterByMale.setImageResource(R.drawable.ic_filter_male);
						filterByMale.setTag(1);
					}
				}, hour, minute, false);
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}


		});

		// The end-time picker only records maxTime and its label. It does not set timeChanged, so
		// it has an effect only after a start time has made the time filter active.
		toTimePicker.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(SalonList.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						maxTime = selectedHour+":"+selectedMinute;
						toTimePicker.setText(Utils.convert24HourTimeTo12Hour(selectedHour+":"+selectedMinute));
					}
				}, hour, minute, false);
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();

			}

		});

		sortRadioGroup = (RadioGroup) findViewById(R.id.sortRadioGroup);
		// Each branch sets one sort flag, clears all filter flags and resets the filter controls,
		// so a sort and a filter are never pending at the same time. isFilterModeOn goes false,
		// which moves search back to server mode.
		sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch(id){
				case R.id.sortByDistance:
					// sort by distance
					distSortSet = true;
					ratingSortSet = false;
					stylistSortSet = false;
					timeChanged = false;
					maleFilterChanged = false;
					femaleFilterChanged = false;
					cardAvailFilterChanged = false;
					cardNonAvailFilterChanged = false;
					sortRemoved = false;
					isFilterModeOn = false;
					cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
					cardAvail.setBackgroundResource(R.drawable.toggle_button);
					fromTimePicker.setText("Select Time");
					toTimePicker.setText("Select Time");
					filterByFemale.setImageResource(R.drawable.ic_filter_female);
					filterByFemale.setTag(3);
					filterByMale.setImageResource(R.drawable.ic_filter_male);
					filterByMale.setTag(1);
					break;
				case R.id.sortBySalonRating:
					// sort by salon rating
					ratingSortSet = true;
					distSortSet = false;
					stylistSortSet = false;
					timeChanged = false;
					maleFilterChanged = false;
					femaleFilterChanged = false;
					cardAvailFilterChanged = false;
					cardNonAvailFilterChanged = false;
					sortRemoved = false;
					isFilterModeOn = false;
					cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
					cardAvail.setBackgroundResource(R.drawable.toggle_button);
					fromTimePicker.setText("Select Time");
					toTimePicker.setText("Select Time");
					filterByFemale.setImageResource(R.drawable.ic_filter_female);
					filterByFemale.setTag(3);
					filterByMale.setImageResource(R.drawable.ic_filter_male);
					filterByMale.setTag(1);
					break;
				case R.id.sortByFavStylist:
					// sort by fav stylist
					stylistSortSet = true;
					distSortSet = false;
					ratingSortSet = false;
					timeChanged = false;
					maleFilterChanged = false;
					femaleFilterChanged = false;
					cardAvailFilterChanged = false;
					cardNonAvailFilterChanged = false;
					sortRemoved = false;
					isFilterModeOn = false;
					cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
					cardAvail.setBackgroundResource(R.drawable.toggle_button);
					fromTimePicker.setText("Select Time");
					toTimePicker.setText("Select Time");
					filterByFemale.setImageResource(R.drawable.ic_filter_female);
					filterByFemale.setTag(3);
					filterByMale.setImageResource(R.drawable.ic_filter_male);
					filterByMale.setTag(1);
					break;
				case R.id.removeSort:
					// remove sort
					sortRemoved = true;
					stylistSortSet = false;
					distSortSet = false;
					ratingSortSet = false;
					timeChanged = false;
					maleFilterChanged = false;
					femaleFilterChanged = false;
					cardAvailFilterChanged = false;
					cardNonAvailFilterChanged = false;
					isFilterModeOn = false;
					cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
					cardAvail.setBackgroundResource(R.drawable.toggle_button);
					fromTimePicker.setText("Select Time");
					toTimePicker.setText("Select Time");
					filterByFemale.setImageResource(R.drawable.ic_filter_female);
					filterByFemale.setTag(3);
					filterByMale.setImageResource(R.drawable.ic_filter_male);
					filterByMale.setTag(1);
					break;
				}
			}});

		autoSearch = (AutoCompleteTextView) findViewById(R.id.autoSearchView);
		// Suggestions may appear after a single character, but in server mode a request is only
		// sent once the text passes three characters.
		autoSearch.setThreshold(1);
		autoSearch.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));
		// Starts with no items; onTextChanged and getSearchResults replace it with filled
		// adapters.
		searchAdapter = new ArrayAdapter<String>(this,R.layout.search_item);

		autoSearch.setAdapter(searchAdapter);

		autoSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text clears the hint. Otherwise the mode flag decides whether suggestions
				// are rebuilt locally or fetched from the server.
				String searchText = s.toString();
				if(searchText.length() == 0)
					autoSearch.setHint("");
				else
				{
					if(isFilterModeOn){
						if(searchText != null){
							// "android:switcher:<pager id>:<position>" is the tag
							// FragmentPagerAdapter gives each fragment it adds, so this finds the
							// fragment of the visible page. It is null if that page has not been
							// created yet.
							Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
							// Each position is cast to the class that getItem creates for it; the
							// mapping here must stay in step with getItem.
							if ((mViewPager.getCurrentItem()==0) && page != null) {
								salonSearchList = ((HairServiceFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==1) && page != null) {
								salonSearchList = ((FaceAndBodyServiceFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==2) && page != null) {
								salonSearchList = ((SpaServiceFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==3) && page != null) {
								salonSearchList = ((MakeupServiceFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==4) && page != null) {
								salonSearchList = ((MedispaServiceFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==5) && page != null) {
								salonSearchList = ((TattooServiceFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==6) && page != null) {
								salonSearchList = ((NailsServiceFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==7) && page != null) {
								salonSearchList = ((TutorialFragment) page).getSalonArray();
							}
							if ((mViewPager.getCurrentItem()==8) && page != null) {
								salonSearchList = ((OffersFragment) page).getSalonArray();
							}
							// Suggestions are rebuilt only when the list has entries; with an
							// empty or missing array the previous adapter stays in place.
							if(salonSearchList != null && salonSearchList.length() > 0 ){
								String[] emptyItems = {""};
								searchAdapter = new ArrayAdapter<String>(SalonList.this,
										R.layout.search_item,R.id.text1,emptyItems);
								String[] salonNames = new String[salonSearchList.length()];
								for(int j=0; j<salonSearchList.length();j++){
									try {
										// On pages 7 and 8 (tutorials and offers) each entry wraps
										// the salon inside a "saloonResponse" object; on the other
										// pages the entry is the salon itself.
										JSONObject salon = mViewPager.getCurrentItem() >= 7 ? salonSearchList.getJSONObject(j).getJSONObject("saloonResponse") : salonSearchList.getJSONObject(j);
										// The label is "name - area". The item-click handler
										// rebuilds the same string to find the chosen salon again,
										// so both formats must stay identical.
										salonNames[j] = salon.getString("saloonName") + " - " + salon.getString("mainArea");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								searchAdapter = new ArrayAdapter<String>(SalonList.this,
										R.layout.search_item,R.id.text1,salonNames);
								searchAdapter.notifyDataSetChanged();
								autoSearch.setAdapter(searchAdapter);
							}

						}
					}
					else{
						// Strictly more than three characters is needed, so "abcd" sends a request
						// and "abc" does not. Each further keystroke sends another request.
						if(searchText != null && searchText.length() > 3)
						{
							getSearchResults(searchText);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		autoSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In filter mode the clicked label is matched against the salon list and the first
				// match wins, so two salons with the same name and area both open the first one.
				if(isFilterModeOn){
					String keyValue = ((TextView)view.findViewById(R.id.text1)).getText().toString();
					int pos = -1;
					for(int j=0; j<salonSearchList.length();j++){
						String key;
						try {
							JSONObject salon = mViewPager.getCurrentItem() >= 7 ? salonSearchList.getJSONObject(j).getJSONObject("saloonResponse") : salonSearchList.getJSONObject(j);
							key = salon.getString("saloonName") + " - " + salon.getString("mainArea");
							if(key.equals(keyValue)){
								pos = j;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The chosen salon is passed to SalonDetail as a JSON string, with "search" as
					// the service id.
					Intent intent = new Intent(SalonList.this,SalonDetail.class);

					try {
						intent.putExtra("SALON_INFO", (mViewPager.getCurrentItem() >= 7 ? salonSearchList.getJSONObject(pos).getJSONObject("saloonResponse") : salonSearchList.getJSONObject(pos)).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("SERVICE_ID", "search");
					startActivity(intent);
				}
				else{
					// The dropdown filters its items, so the clicked position may not match an
					// index in searchArray. The loop finds the index again by label and keeps the
					// clicked position if no label matches.
					Intent intent = new Intent(SalonList.this, SalonSearchResults.class);
					try {
						String keyValue = (String) parent.getItemAtPosition(position);
						for(int j=0; j<searchArray.length();j++){
							if((searchArray.getJSONObject(j).getString("searchValue") + " - " + searchArray.getJSONObject(j).getString("searchHelper")).equals(keyValue)){
								position = j;
								break;
							}
						}
						// Key, value, helper and services of the chosen entry, together with the
						// current page, are handed to SalonSearchResults.
						intent.putExtra("SEARCH_KEY",
								searchArray.getJSONObject(position).getString(
										"searchKey"));
						intent.putExtra("SEARCH_VALUE", searchArray
								.getJSONObject(position).getString(
										"searchValue"));
						intent.putExtra("SEARCH_HELPER", searchArray
								.getJSONObject(position).getString(
										"searchHelper"));
						intent.putExtra("SEARCH_SERVICES", searchArray
								.getJSONObject(position).getString(
										"services"));
						intent.putExtra("SERVICE_NUMBER", currentPage);
						intent.putExtra("SERVICE_NAME", "service");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}

			}});

		// Changing pages resets all filter and sort state, because the flags refer to actions
		// meant for the previous page's fragment.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
				isFilterModeOn = false;

				maleFilterChanged = false;
				timeChanged = false;
				femaleFilterChanged = false;
				distSortSet = false;
				ratingSortSet = false;
				stylistSortSet = false;
				sortRemoved = false;
				cardAvailFilterChanged = false;
				cardNonAvailFilterChanged = false;

				cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
				cardAvail.setBackgroundResource(R.drawable.toggle_button);
				fromTimePicker.setText("Select Time");
				toTimePicker.setText("Select Time");
				filterByFemale.setImageResource(R.drawable.ic_filter_female);
				filterByFemale.setTag(3);
				filterByMale.setImageResource(R.drawable.ic_filter_male);
				filterByMale.setTag(1);
				// Done last; if the radio state changes, its listener sets sortRemoved and repeats
				// the resets above.
				sortRadioGroup.check(R.id.removeSort);
			}

		});

		// Non-empty coordinates mean this instance was opened with a location, so the near-me
		// button is tinted to show it.
		if(!latitude.equals("") && !longitude.equals("")) 
		{
			nearMe.setBackgroundColor(Color.parseColor("#35ffffff"));
		}


		timeHolder = (TextView) findViewById(R.id.timerLabel);
		timeHolder.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));

		selectLocationLabel = (TextView) findViewById(R.id.locationLabel);
		selectLocationLabel.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));

		lastViewButton = (ImageView) findViewById(R.id.lastViewButton);
		lastViewButton.setOnClickListener(this);

		userProfile = (ImageView) findViewById(R.id.userProfile);
		userProfile.setOnClickListener(this);
		
		homeButton = (ImageView) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		
		selectLocationLabel.setOnClickListener(this);

		// Fills the city map from Volley's cache only; no request is made here.
		initCitySelectDropDown();

		// The first clock update runs after 100 ms; the runnable then reschedules itself.
		handler.postDelayed(run, 100);
	}

	/**
	 * Reads the cached city-list response for the city URL and maps each cityName to its city_id.
	 * With no cache entry the map stays empty and the city dialog shows no choices. A repeated
	 * name keeps its first position but takes the later id.
	 */
	private void initCitySelectDropDown() {
		locationList = new LinkedHashMap<String, String>();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.CITY_LIST_SUB_URL;
		Cache.Entry e = VolleySingleton.getInstance(this).getRequestQueue().getCache().get(url);
		if(e != null){
			JSONArray cityArray;
			try {
				// Decoded with the platform default charset; a parse failure keeps whatever
				// entries were added before it.
				cityArray = new JSONArray(new String(e.data));
				for(int i=0;i<cityArray.length();i++){
					locationList.put(cityArray.getJSONObject(i).getString("cityName"), cityArray.getJSONObject(i).getString("city_id"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}



	/**
	 * Created during construction on the main thread, so the posted runnable updates the label on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Formats the time as "hh:mm aa" in lower case, for example "09:05 pm", then runs again 60 000
	 * ms later. Timing counts from the first run rather than from minute boundaries, so the label
	 * can trail the real minute by up to a minute.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.US);
			timeHolder.setText(formatter.format(new Date()).toLowerCase(Locale.US));
			handler.postDelayed(this, 60000);
		}
	};

	/**
	 * Supplies nine fixed pages. FragmentPagerAdapter calls getItem only when no fragment exists
	 * yet for a position, and each new fragment receives the same latitude, longitude and launch
	 * type.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Stays null for positions outside 0 to 8; getCount keeps the pager within that range.
			Fragment fragment = null;
			Bundle args = new Bundle();
			switch (position) {
			case 0:
				fragment = new HairServiceFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 1:
				fragment = new FaceAndBodyServiceFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 2:
				fragment = new SpaServiceFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 3:
				fragment = new MakeupServiceFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 4:
				fragment = new MedispaServiceFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 5:
				fragment = new TattooServiceFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 6:
				fragment = new NailsServiceFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 7:
				fragment = new TutorialFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			case 8:
				fragment = new OffersFragment();
				args.putString("SALON_LAT_KEY", latitude);
				args.putString("SALON_LONG_KEY", longitude);
				args.putString("LAUNCH_TYPE", launch_type);
				fragment.setArguments(args);
				break;
			}
			return fragment;
		}

		/**
		 * Delegates to the default, which reports every fragment as unchanged, so
		 * notifyDataSetChanged on its own does not recreate pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// Must match the number of cases in getItem and getPageTitle, and the position checks
			// in onTextChanged and onClick.
			return 9;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.service_title_1);
			case 1:
				return getString(R.string.service_title_2);
			case 2:
				return getString(R.string.service_title_3);
			case 3:
				return getString(R.string.service_title_4);
			case 4:
				return getString(R.string.service_title_5);
			case 5:
				return getString(R.string.service_title_6);
			case 6:
				return getString(R.string.service_title_7);
			case 7:
				return getString(R.string.service_title_8);
			case 8:
				return getString(R.string.service_title_9);
			}
			return null;
		}
	}

	/**
	 * POSTs the selected city id and the typed text as a form. An errorCode of 0 stores and caches
	 * the result array, rebuilds the suggestion adapter and opens the dropdown. Any other code
	 * shows the server message, and a parse or network failure shows a generic toast.
	 */
	protected void getSearchResults(final String searchText) {
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SEARCH_KEY_SUB_URL;

		StringRequest requestObject = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					printDebugMarker();
					JSONObject responseObject = new JSONObject(response);

					System.out.println(responseObject.toString());

					// The response is accepted only when the "error" object has errorCode 0; if
					// "error" is missing, a JSONException is thrown and the generic toast is
					// shown.
					if(responseObject.getJSONObject("error").has("errorCode")
							&& responseObject.getJSONObject("error").getInt("errorCode") == 0){
						searchArray = responseObject.getJSONArray("object");
						if(searchArray != null && searchArray.length() >= 0){
							// A cache entry is built by hand with just the data and stored under
							// the search URL whatever the search text was, so it always holds the
							// latest results.
							Cache.Entry e = new Cache.Entry();
							e.data = searchArray.toString().getBytes();
							VolleySingleton.getInstance(SalonList.this).getRequestQueue().getCache().put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SEARCH_KEY_SUB_URL,e);
							prepareSearchAdapter(searchArray, searchText);
							searchAdapter.notifyDataSetChanged();
							autoSearch.setAdapter(searchAdapter);
							autoSearch.showDropDown();
							// The post repeats showDropDown on a later turn of the main loop, in
							// addition to the direct call above.
							autoSearch.getHandler().post(new Runnable(){
								@Override
								public void run() {
									autoSearch.showDropDown();
								}
							});
						}
					}
					else{
						// On a non-zero error code the message is read from the top level of the
						// response, not from the "error" object.
						Utils.showToast(SalonList.this, responseObject.getString("errorMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(SalonList.this, "Error fetching data, please try after sometime!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(SalonList.this, "Error fetching data, please try after sometime!");
			}
		}) {
			// Declares the body as a URL-encoded form, matching the map returned by getParams.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();  
				params.put("Content-Type","application/x-www-form-urlencoded");
				return params;  
			}
			@Override
			protected Map<String, String> getParams() {
				// Preferences are reloaded when the body is built, so the city id sent is the one
				// saved most recently.
				Preferences.getInstance().load(SalonList.this);
				Map<String, String> params = new HashMap<String, String>();  
				params.put("cityId", Preferences.getInstance().locationId);  
				params.put("searchString", searchText); 
				return params;  
			}
		};
		// First attempt waits 25 000 ms, with Volley's default retry count and backoff multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Without a network connection nothing is queued and the user is told to enable internet.
		if(Utils.isNetworkAvailable(this))
			queue.add(requestObject);
		else
			Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
	}

	/**
	 * Writes a fixed marker to standard output when a search response arrives; it has no other
	 * effect.
	 */
	private void printDebugMarker() {
		System.out.println("abc");

	}

	/**
	 * Turns each search result into the label "searchValue - searchHelper", keeping array order so
	 * a label's index matches its entry. An entry missing either field leaves a null slot at that
	 * index.
	 */
	private void prepareSearchAdapter(JSONArray search, String searchText) {
		String[] emptyItems = {""};
		searchAdapter = new ArrayAdapter<String>(SalonList.this,
				R.layout.search_item,R.id.text1,emptyItems);
		String[] displayItems = new String[search.length()];
		for(int j=0; j<search.length();j++){
			try {
				displayItems[j] = search.getJSONObject(j).getString("searchValue") + " - " + search.getJSONObject(j).getString("searchHelper");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		searchAdapter = new ArrayAdapter<String>(SalonList.this,
				R.layout.search_item,R.id.text1,displayItems);
	}

	/**
	 * OK opens the system location settings and Cancel only closes the dialog; nothing retries
	 * afterwards, so the user must tap near-me again.
	 */
	private void launchGPSDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please go to settings and enable location services to use this feature.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Uses the fused last-known location. With a fix and a pending near-me tap, it relaunches this
	 * activity with the coordinates. Without a fix it either asks the user to enable GPS or
	 * requests one update, and onLocationChanged calls back in here.
	 */
	private void getCurrentLocation(){
		boolean connected = mGoogleApiClient != null && mGoogleApiClient.isConnected();
		mLastLocation = connected ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
		if (mLastLocation != null) {
			// These locals shadow the string fields of the same names; the fields are not changed
			// here.
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			if(locProgressDialog != null) locProgressDialog.dismiss();
			// A coordinate of exactly 0.0 is treated as no usable fix, so the near-me launch is
			// skipped.
			if(nearbyClicked && latitude != 0.0 && longitude != 0.0){
				nearbyClicked = false;
				// A new instance of this activity is started with string coordinates and NEAR_BY,
				// instead of updating the current lists.
				Intent intent = new Intent(this,SalonList.class);
				intent.putExtra("SALON_LAT_KEY", Double.toString(latitude));
				intent.putExtra("SALON_LONG_KEY", Double.toString(longitude));
				intent.putExtra("LAUNCH_TYPE", "NEAR_BY");
				startActivity(intent);
			}
		}else{
			if(nearbyClicked){
				nearbyClicked = false;
				if(locProgressDialog != null)locProgressDialog.dismiss();
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Only the GPS provider is checked; if it is off the settings dialog appears and
				// the pending tap is dropped.
				if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
					launchGPSDialog();
				}else{
					// Set again so that the update delivered to onLocationChanged completes the
					// near-me launch. If the client is not connected, no update is requested and
					// the flag just waits for the next call.
					nearbyClicked = true;
					if(connected)
						LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are removed before anything else, making each request one-shot. The location
		// passed in is not used directly; getCurrentLocation reads the last location again.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		getCurrentLocation();
	}

	/**
	 * Set by the near-me button and cleared once getCurrentLocation has handled the request.
	 */
	private boolean nearbyClicked = false;

	private Location mLastLocation;

	/**
	 * Request code handed to Utils.checkPlayServices in onCreate and onResume.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

	private boolean mRequestingLocationUpdates = false;

	private static final int TO_TIME_DIALOG_ID = 2000;

	private static final int FROM_TIME_DIALOG_ID = 1000;


	/**
	 * Registers this activity for connection and failure callbacks; the connect call itself
	 * happens in onStart.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		mLocationRequest = LocationRequest.create();
	}

	/**
	 * Builds a full-screen radio list of the cached cities and marks the saved one. Choosing a
	 * city saves its name and id, updates the label, installs a new pager adapter, returns to the
	 * same page and closes the dialog.
	 */
	private void showLocationListDialog() {

		String[] locations = new String[]{};

		View dialogView = getLayoutInflater().inflate(R.layout.location_dialog_layout, null);

		// Passing an empty array makes toArray allocate one of the right size.
		String[] locationNames = locationList.keySet().toArray(locations);

		selectLocationDialog = new Dialog(this);
		selectLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectLocationDialog.setContentView(dialogView);
		selectLocationDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		selectLocationDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);


		RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
		Button cancel = (Button) dialogView.findViewById(R.id.cancelButton);
		cancel.setTypeface(Typefaces.get(this,
				"Helvetica-Normal"));

		Preferences.getInstance().load(SalonList.this);
		final String location = Preferences.getInstance().locationName;
		for(int i=0;i<locationNames.length;i++){
			RadioButton rButton = new RadioButton(this);
			rButton.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
			rButton.setTypeface(Typefaces.get(this,
					"Helvetica-Normal"));
			rButton.setText(locationNames[i]);
			// Ids start at 10000, so the third city gets 10002; the change listener uses the id to
			// find the button and read its text.
			rButton.setId(10000+i);
			rButton.setTextColor(Color.BLACK);
			radioGroup.addView(rButton);
			// A one-pixel divider follows every button but the last: three cities give three
			// buttons and two dividers.
			if(i<locationNames.length - 1){
				View v = new View(SalonList.this);
				v.setLayoutParams(new RadioGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 1));
				v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				radioGroup.addView(v);
			}
			// The saved city is checked before the listener is attached at 1022, so pre-selecting
			// it does not save or close anything.
			if(location.equals(locationNames[i])){
				radioGroup.check(rButton.getId());
			}
		}

		// Not cancelable: only a city choice or the cancel button closes it.
		selectLocationDialog.setCancelable(false);
		selectLocationDialog.show();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View view = dialogView.findViewById(checkedId);
				String locName = ((RadioButton)view).getText().toString();
				String locId = locationList.get(locName);
				// Loaded first so that the save writes back the other stored preference fields
				// unchanged.
				Preferences.getInstance().load(SalonList.this);
				Preferences.getInstance().locationName = locName;
				Preferences.getInstance().locationId = locId;
				Preferences.getInstance().save(SalonList.this);
				Preferences.getInstance().load(SalonList.this);
				selectLocationLabel.setText(Preferences.getInstance().locationName);
				// The current page is saved because installing a new adapter resets the pager's
				// position.
				currentFragment = currentPage;
				mSectionsPagerAdapter = new SectionsPagerAdapter(
						getSupportFragmentManager());
				mViewPager.setAdapter(mSectionsPagerAdapter);
				mSectionsPagerAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(currentFragment);
				selectLocationDialog.dismiss();
			}
		});


		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectLocationDialog != null) selectLocationDialog.dismiss();
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.locationLabel:
			showLocationListDialog();
			break;
		case R.id.homeButton:
			Intent homeIntent = new Intent(this,Home.class);
			// If Home is already in the back stack, the activities above it are finished.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;
		case R.id.nearbyButton:
			// The flag is set before the lookup so that a location arriving later, through
			// onConnected or onLocationChanged, still finishes the near-me launch.
			nearbyClicked = true;
			locProgressDialog.show();
			getCurrentLocation();
			break;
		case R.id.moreButton:
			// Tapping more toggles the popup: a second tap closes it.
			if(popUpWindow.isShowing()){
				popUpWindow.dismiss();
			}else{
				try {
					LinearLayout viewGroup = (LinearLayout) findViewById(R.id.pop_element);  
					LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);  
					View layout = inflater.inflate(R.layout.popup_layout, viewGroup);
					popUpWindow.setContentView(layout);
					// 180 scaled pixels, so with a scaled density of 2.0 the popup is 360 px wide.
					popUpWindow.setWidth((int)(180 * getResources().getDisplayMetrics().scaledDensity));
					popUpWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
					// A background together with the focusable and outside-touchable settings lets
					// a tap outside close the popup.
					popUpWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
					popUpWindow.setFocusable(true);
					popUpWindow.setOutsideTouchable(true);
					popUpWindow.showAsDropDown(moreButton);
					// List positions 0, 1 and 2 map to the switch cases in the item listener
					// below.
					String[] popUpcontent = new String[3];
					popUpcontent[0] = "ABOUT US";
					popUpcontent[1] = "CONTACT US";
					popUpcontent[2] = "RATE US";
					ListView lv_popup = (ListView) layout.findViewById(R.id.popUpList);
					lv_popup.setAdapter(new ArrayAdapter<String>(this, R.layout.pop_item,R.id.pop_item, popUpcontent));
					lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The popup is closed before the chosen action starts.
							if(popUpWindow != null && popUpWindow.isShowing())
								popUpWindow.dismiss();
							switch(position){
							case 0:
								Intent intent = new Intent(SalonList.this,About.class);
								startActivity(intent);
								break;
							case 1:
								Intent email = new Intent(Intent.ACTION_SEND);
								email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@mail.example"});
								email.putExtra(Intent.EXTRA_SUBJECT, "Customer Care - Hooter");
								email.putExtra(Intent.EXTRA_TEXT, "");
								// The message/rfc822 type limits the chooser to apps that handle
								// email.
								email.setType("message/rfc822");
								startActivity(Intent.createChooser(email, "Write to us with your issue!"));
								break;
							case 2:
								// Opens this package's store listing; when no app can handle the
								// market URI, a toast is shown instead.
								Uri uri = Uri.parse("market://details?id=" + "com.evvorix.hooter");
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
								try {
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									Utils.showToast(SalonList.this, "Couldn't launch the market");
								}
								break;
							}
						}});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.userProfile:
			Preferences.getInstance().load(this);
			// Users logged in by Facebook or registered by email go to their profile; everyone
			// else goes to sign-up.
			if(Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isRegisteredByEmail){
				Intent profileIntent = new Intent(this,UserProfile.class);
				startActivity(profileIntent);
			}else{
				Intent intent = new Intent(this,SignUp.class);
				startActivity(intent);
			}
			break;
		case R.id.lastViewButton:
			Intent viewIntent = new Intent(this,LastView.class);
			startActivity(viewIntent);
			break;
		case R.id.filterToggleButton:
			// Works even though the drawer is locked closed, because the lock applies only to user
			// gestures.
			drawerLayout.openDrawer(filterDrawer);
			break;
		case R.id.sortByButton:
			// Highlights the sort tab, greys the filter tab and shows only the sort options; the
			// filter case below does the reverse.
			filterButton.setBackgroundColor(getResources().getColor(R.color.filter_bg_color));
			sortByButton.setBackgroundResource(R.drawable.filter_button_bg);
			filterButton.setCompoundDrawablePadding(4);
			sortByButton.setCompoundDrawablePadding(4);
			filterLayout.setVisibility(View.GONE);
			filterButton.setPadding(10,10,10,10);
			sortByButton.setPadding(10,10,10,10);
			sortByLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.filterButton:
			sortByButton.setBackgroundColor(getResources().getColor(R.color.filter_bg_color));
			filterButton.setBackgroundResource(R.drawable.filter_button_bg);
			sortByLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.VISIBLE);
			filterButton.setPadding(10,10,10,10);
			sortByButton.setPadding(10,10,10,10);
			filterButton.setCompoundDrawablePadding(4);
			sortByButton.setCompoundDrawablePadding(4);
			break;
		// Toggles the female filter between tag 3 (off) and 4 (on) and resets the male icon and
		// other controls. The result is sent only when acceptFilter is tapped, which filters by
		// "F" if the tag is 4 and reloads unfiltered data if it is 3.
		case R.id.femaleFilter:
			removeSortBtn.setChecked(true);
			filterByMale.setImageResource(R.drawable.ic_filter_male);
			filterByMale.setTag(1);
			maleFilterChanged = false;
			timeChanged = false;
			femaleFilterChanged = true;
			distSortSet = false;
			ratingSortSet = false;
			stylistSortSet = false;
			sortRemoved = false;
			cardAvailFilterChanged = false;
			cardNonAvailFilterChanged = false;
			// The tag was stored as an autoboxed Integer, so equals(3) compares values.
			if(filterByFemale.getTag().equals(3)){
				isFilterModeOn = true;
				System.out.println(filterByFemale.getTag() +" female");
				filterByFemale.setImageResource(R.drawable.ic_filter_female_selected);
				filterByFemale.setTag(null);
				filterByFemale.setTag(4);
			}
			else if(filterByFemale.getTag().equals(4)){
				isFilterModeOn = false;
				System.out.println(filterByFemale.getTag() +" female");
				filterByFemale.setImageResource(R.drawable.ic_filter_female);
				filterByFemale.setTag(null);
				filterByFemale.setTag(3);
			}
			cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
			cardAvail.setBackgroundResource(R.drawable.toggle_button);
			fromTimePicker.setText("Select Time");
			toTimePicker.setText("Select Time");
			break;
		// Mirrors the female case with tags 1 (off) and 2 (on), leading to a "M" filter or an
		// unfiltered reload on accept.
		case R.id.maleFilter:
			removeSortBtn.setChecked(true);
			filterByFemale.setImageResource(R.drawable.ic_filter_female);
			filterByFemale.setTag(3);
			femaleFilterChanged = false;
			timeChanged = false;
			maleFilterChanged = true;
			distSortSet = false;
			ratingSortSet = false;
			stylistSortSet = false;
			sortRemoved = false;
			cardAvailFilterChanged = false;
			cardNonAvailFilterChanged = false;
			if(filterByMale.getTag().equals(1)){
				isFilterModeOn = true;
				System.out.println(filterByMale.getTag() +" male");
				filterByMale.setImageResource(R.drawable.ic_filter_male_selected);
				filterByMale.setTag(null);
				filterByMale.setTag(2);
			}
			else if(filterByMale.getTag().equals(2)){
				isFilterModeOn = false;
				System.out.println(filterByMale.getTag() +" male");
				filterByMale.setImageResource(R.drawable.ic_filter_male);
				filterByMale.setTag(null);
				filterByMale.setTag(1);
			}
			cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
			cardAvail.setBackgroundResource(R.drawable.toggle_button);
			fromTimePicker.setText("Select Time");
			toTimePicker.setText("Select Time");
			break;
		// Highlights "card not available" with a solid colour and dims the other card button;
		// isFilterModeOn switches search to local suggestions.
		case R.id.cardNotAvail:
			removeSortBtn.setChecked(true);
			maleFilterChanged = false;
			timeChanged = false;
			femaleFilterChanged = false;
			distSortSet = false;
			ratingSortSet = false;
			stylistSortSet = false;
			cardAvail.setBackgroundResource(R.drawable.menu_box);
			cardNotAvail.setBackgroundColor(Color.parseColor("#63181b"));
			fromTimePicker.setText("Select Time");
			toTimePicker.setText("Select Time");
			filterByFemale.setImageResource(R.drawable.ic_filter_female);
			filterByFemale.setTag(3);
			filterByMale.setImageResource(R.drawable.ic_filter_male);
			filterByMale.setTag(1);
			sortRemoved = false;
			isFilterModeOn = true;
			cardNonAvailFilterChanged = true;
			cardAvailFilterChanged = false;
			break;
		case R.id.cardAvail:
			removeSortBtn.setChecked(true);
			maleFilterChanged = false;
			timeChanged = false;
			femaleFilterChanged = false;
			distSortSet = false;
			ratingSortSet = false;
			stylistSortSet = false;
			cardAvailFilterChanged = true;
			cardNonAvailFilterChanged = false;
			sortRemoved = false;
			isFilterModeOn = true;
			cardNotAvail.setBackgroundResource(R.drawable.menu_box);
			cardAvail.setBackgroundColor(Color.parseColor("#63181b"));
			fromTimePicker.setText("Select Time");
			toTimePicker.setText("Select Time");
			filterByFemale.setImageResource(R.drawable.ic_filter_female);
			filterByFemale.setTag(3);
			filterByMale.setImageResource(R.drawable.ic_filter_male);
			filterByMale.setTag(1);
			break;
		// Clears all filter and sort state, resets the controls, reloads the current page with
		// initData and closes the drawer at once, without waiting for accept.
		case R.id.removeFilter: {
			isFilterModeOn = false;
			maleFilterChanged = false;
			timeChanged = false;
			femaleFilterChanged = false;
			distSortSet = false;
			ratingSortSet = false;
			stylistSortSet = false;
			sortRemoved = false;
			cardAvailFilterChanged = false;
			cardNonAvailFilterChanged = false;
			filterType = "None";
			removeSortBtn.setChecked(true);
			cardNotAvail.setBackgroundResource(R.drawable.toggle_button);
			cardAvail.setBackgroundResource(R.drawable.toggle_button);
			fromTimePicker.setText("Select Time");
			toTimePicker.setText("Select Time");
			filterByFemale.setImageResource(R.drawable.ic_filter_female);
			filterByFemale.setTag(3);
			filterByMale.setImageResource(R.drawable.ic_filter_male);
			filterByMale.setTag(1);
			Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
			if(page != null){
				if ((mViewPager.getCurrentItem()==0) && page != null) {
					((HairServiceFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==1) && page != null) {
					((FaceAndBodyServiceFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==2) && page != null) {
					((SpaServiceFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==3) && page != null) {
					((MakeupServiceFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==4) && page != null) {
					((MedispaServiceFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==5) && page != null) {
					((TattooServiceFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==6) && page != null) {
					((NailsServiceFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==7) && page != null) {
					((TutorialFragment) page).initData();
				}
				if ((mViewPager.getCurrentItem()==8) && page != null) {
					((OffersFragment) page).initData();
				}
			}
			drawerLayout.closeDrawer(filterDrawer);
			break;
		}
		// Applies the first pending filter in the order time, male, female, card available, card
		// not available. Each filterData call receives the filter kind and only the values that
		// kind uses, with the other arguments empty.
		case R.id.acceptFilter:
			// Sends the chosen start and end; the end is "" when no end time was picked after the
			// start.
			if(timeChanged){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					if ((mViewPager.getCurrentItem()==0) && page != null) {
						filterProgress.show();
						((HairServiceFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");
					}
					if ((mViewPager.getCurrentItem()==1) && page != null) {
						filterProgress.show();
						((FaceAndBodyServiceFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");

					}
					if ((mViewPager.getCurrentItem()==2) && page != null) {
						filterProgress.show();
						((SpaServiceFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");
					}
					if ((mViewPager.getCurrentItem()==3) && page != null) {
						filterProgress.show();
						((MakeupServiceFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");

					}
					if ((mViewPager.getCurrentItem()==4) && page != null) {
						filterProgress.show();
						((MedispaServiceFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");

					}
					if ((mViewPager.getCurrentItem()==5) && page != null) {
						filterProgress.show();
						((TattooServiceFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");

					}
					if ((mViewPager.getCurrentItem()==6) && page != null) {
						filterProgress.show();
						((NailsServiceFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");
					}
					if ((mViewPager.getCurrentItem()==7) && page != null) {
						filterProgress.show();
						((TutorialFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");
					}
					if ((mViewPager.getCurrentItem()==8) && page != null) {
						filterProgress.show();
						((OffersFragment) page).filterData(1,"timeRange","",minTime,maxTime,"");
					}
					filterType = "Time";
					drawerLayout.closeDrawer(filterDrawer);
				}
			}else if(maleFilterChanged){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					// Tag 2 sends a male filter; tag 1 means the toggle was turned off, so data is
					// reloaded with initData and no progress dialog.
					if(filterByMale.getTag().equals(2)){
						filterType = "Male";
						if ((mViewPager.getCurrentItem()==0) && page != null) {
							filterProgress.show();
							((HairServiceFragment) page).filterData(1,"gender","M","","","");
						}
						if ((mViewPager.getCurrentItem()==1) && page != null) {
							filterProgress.show();
							((FaceAndBodyServiceFragment) page).filterData(1,"gender","M","","","");

						}
						if ((mViewPager.getCurrentItem()==2) && page != null) {
							filterProgress.show();
							((SpaServiceFragment) page).filterData(1,"gender","M","","","");
						}
						if ((mViewPager.getCurrentItem()==3) && page != null) {
							filterProgress.show();
							((MakeupServiceFragment) page).filterData(1,"gender","M","","","");

						}
						if ((mViewPager.getCurrentItem()==4) && page != null) {
							filterProgress.show();
							((MedispaServiceFragment) page).filterData(1,"gender","M","","","");

						}
						if ((mViewPager.getCurrentItem()==5) && page != null) {
							filterProgress.show();
							((TattooServiceFragment) page).filterData(1,"gender","M","","","");

						}
						if ((mViewPager.getCurrentItem()==6) && page != null) {
							filterProgress.show();
							((NailsServiceFragment) page).filterData(1,"gender","M","","","");
						}
						if ((mViewPager.getCurrentItem()==7) && page != null) {
							filterProgress.show();
							((TutorialFragment) page).filterData(1,"gender","M","","","");
						}
						if ((mViewPager.getCurrentItem()==8) && page != null) {
							filterProgress.show();
							((OffersFragment) page).filterData(1,"gender","M","","","");
						}
					}
					else if(filterByMale.getTag().equals(1)){
						filterType = "None";
						if ((mViewPager.getCurrentItem()==0) && page != null) {
							((HairServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==1) && page != null) {
							((FaceAndBodyServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==2) && page != null) {
							((SpaServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==3) && page != null) {
							((MakeupServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==4) && page != null) {
							((MedispaServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==5) && page != null) {
							((TattooServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==6) && page != null) {
							((NailsServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==7) && page != null) {
							((TutorialFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==8) && page != null) {
							((OffersFragment) page).initData();
						}
					}
					drawerLayout.closeDrawer(filterDrawer);
				}
			}else if(femaleFilterChanged){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					// Tag 4 sends a female filter; tag 3 means the toggle was turned off, so the
					// page reloads unfiltered.
					if(filterByFemale.getTag().equals(4)){
						filterType = "Female";
						if ((mViewPager.getCurrentItem()==0) && page != null) {
							filterProgress.show();
							((HairServiceFragment) page).filterData(1,"gender","F","","","");
						}
						if ((mViewPager.getCurrentItem()==1) && page != null) {
							filterProgress.show();
							((FaceAndBodyServiceFragment) page).filterData(1,"gender","F","","","");

						}
						if ((mViewPager.getCurrentItem()==2) && page != null) {
							filterProgress.show();
							((SpaServiceFragment) page).filterData(1,"gender","F","","","");
						}
						if ((mViewPager.getCurrentItem()==3) && page != null) {
							filterProgress.show();
							((MakeupServiceFragment) page).filterData(1,"gender","F","","","");

						}
						if ((mViewPager.getCurrentItem()==4) && page != null) {
							filterProgress.show();
							((MedispaServiceFragment) page).filterData(1,"gender","F","","","");

						}
						if ((mViewPager.getCurrentItem()==5) && page != null) {
							filterProgress.show();
							((TattooServiceFragment) page).filterData(1,"gender","F","","","");

						}
						if ((mViewPager.getCurrentItem()==6) && page != null) {
							filterProgress.show();
							((NailsServiceFragment) page).filterData(1,"gender","F","","","");
						}
						if ((mViewPager.getCurrentItem()==7) && page != null) {
							filterProgress.show();
							((TutorialFragment) page).filterData(1,"gender","F","","","");
						}
						if ((mViewPager.getCurrentItem()==8) && page != null) {
							filterProgress.show();
							((OffersFragment) page).filterData(1,"gender","F","","","");
						}
					}
					else if(filterByFemale.getTag().equals(3)){
						filterType = "None";
						if ((mViewPager.getCurrentItem()==0) && page != null) {
							((HairServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==1) && page != null) {
							((FaceAndBodyServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==2) && page != null) {
							((SpaServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==3) && page != null) {
							((MakeupServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==4) && page != null) {
							((MedispaServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==5) && page != null) {
							((TattooServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==6) && page != null) {
							((NailsServiceFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==7) && page != null) {
							((TutorialFragment) page).initData();
						}
						if ((mViewPager.getCurrentItem()==8) && page != null) {
							((OffersFragment) page).initData();
						}
					}
					drawerLayout.closeDrawer(filterDrawer);
				}
			}
			else if(cardAvailFilterChanged){
				// The last argument carries the card choice: "Y" here and "N" in the not-available
				// branch.
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					if ((mViewPager.getCurrentItem()==0) && page != null) {
						filterProgress.show();
						((HairServiceFragment) page).filterData(1,"creditCard","","","","Y");
					}
					if ((mViewPager.getCurrentItem()==1) && page != null) {
						filterProgress.show();
						((FaceAndBodyServiceFragment) page).filterData(1,"creditCard","","","","Y");

					}
					if ((mViewPager.getCurrentItem()==2) && page != null) {
						filterProgress.show();
						((SpaServiceFragment) page).filterData(1,"creditCard","","","","Y");
					}
					if ((mViewPager.getCurrentItem()==3) && page != null) {
						filterProgress.show();
						((MakeupServiceFragment) page).filterData(1,"creditCard","","","","Y");

					}
					if ((mViewPager.getCurrentItem()==4) && page != null) {
						filterProgress.show();
						((MedispaServiceFragment) page).filterData(1,"creditCard","","","","Y");

					}
					if ((mViewPager.getCurrentItem()==5) && page != null) {
						filterProgress.show();
						((TattooServiceFragment) page).filterData(1,"creditCard","","","","Y");

					}
					if ((mViewPager.getCurrentItem()==6) && page != null) {
						filterProgress.show();
						((NailsServiceFragment) page).filterData(1,"creditCard","","","","Y");
					}
					if ((mViewPager.getCurrentItem()==7) && page != null) {
						filterProgress.show();
						((TutorialFragment) page).filterData(1,"creditCard","","","","Y");
					}
					if ((mViewPager.getCurrentItem()==8) && page != null) {
						filterProgress.show();
						((OffersFragment) page).filterData(1,"creditCard","","","","Y");
					}
					filterType = "CardAvail";
					drawerLayout.closeDrawer(filterDrawer);
				}
			}
			else if(cardNonAvailFilterChanged){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					if ((mViewPager.getCurrentItem()==0) && page != null) {
						filterProgress.show();
						((HairServiceFragment) page).filterData(1,"creditCard","","","","N");
					}
					if ((mViewPager.getCurrentItem()==1) && page != null) {
						filterProgress.show();
						((FaceAndBodyServiceFragment) page).filterData(1,"creditCard","","","","N");

					}
					if ((mViewPager.getCurrentItem()==2) && page != null) {
						filterProgress.show();
						((SpaServiceFragment) page).filterData(1,"creditCard","","","","N");
					}
					if ((mViewPager.getCurrentItem()==3) && page != null) {
						filterProgress.show();
						((MakeupServiceFragment) page).filterData(1,"creditCard","","","","N");

					}
					if ((mViewPager.getCurrentItem()==4) && page != null) {
						filterProgress.show();
						((MedispaServiceFragment) page).filterData(1,"creditCard","","","","N");

					}
					if ((mViewPager.getCurrentItem()==5) && page != null) {
						filterProgress.show();
						((TattooServiceFragment) page).filterData(1,"creditCard","","","","N");

					}
					if ((mViewPager.getCurrentItem()==6) && page != null) {
						filterProgress.show();
						((NailsServiceFragment) page).filterData(1,"creditCard","","","","N");
					}
					if ((mViewPager.getCurrentItem()==7) && page != null) {
						filterProgress.show();
						((TutorialFragment) page).filterData(1,"creditCard","","","","N");
					}
					if ((mViewPager.getCurrentItem()==8) && page != null) {
						filterProgress.show();
						((OffersFragment) page).filterData(1,"creditCard","","","","N");
					}
					filterType = "CardNonAvail";
					drawerLayout.closeDrawer(filterDrawer);
				}
			}
			// The drawer closes even when no filter flag was set.
			drawerLayout.closeDrawer(filterDrawer);
			break;
		// Applies the chosen sort to the visible page. Distance and rating call the fragment's
		// sort methods; stylist calls getStylistList, except pages 7 and 8, which reload their
		// tutorial or offer lists; removed sort reloads with initData.
		case R.id.acceptSort:
			if(distSortSet){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					if ((mViewPager.getCurrentItem()==0) && page != null) {
						((HairServiceFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==1) && page != null) {
						((FaceAndBodyServiceFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==2) && page != null) {
						((SpaServiceFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==3) && page != null) {
						((MakeupServiceFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==4) && page != null) {
						((MedispaServiceFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==5) && page != null) {
						((TattooServiceFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==6) && page != null) {
						((NailsServiceFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==7) && page != null) {
						((TutorialFragment) page).sortByDistance();
					}
					if ((mViewPager.getCurrentItem()==8) && page != null) {
						((OffersFragment) page).sortByDistance();
					}
					filterType = "Distance";
				}
			}
			else if(ratingSortSet){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					if ((mViewPager.getCurrentItem()==0) && page != null) {
						((HairServiceFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==1) && page != null) {
						((FaceAndBodyServiceFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==2) && page != null) {
						((SpaServiceFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==3) && page != null) {
						((MakeupServiceFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==4) && page != null) {
						((MedispaServiceFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==5) && page != null) {
						((TattooServiceFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==6) && page != null) {
						((NailsServiceFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==7) && page != null) {
						((TutorialFragment) page).sortByRating();
					}
					if ((mViewPager.getCurrentItem()==8) && page != null) {
						((OffersFragment) page).sortByRating();
					}
					filterType = "Rating";
				}
			}
			else if(stylistSortSet){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					if ((mViewPager.getCurrentItem()==0) && page != null) {
						((HairServiceFragment) page).getStylistList();
					}
					if ((mViewPager.getCurrentItem()==1) && page != null) {
						((FaceAndBodyServiceFragment) page).getStylistList();
					}
					if ((mViewPager.getCurrentItem()==2) && page != null) {
						((SpaServiceFragment) page).getStylistList();
					}
					if ((mViewPager.getCurrentItem()==3) && page != null) {
						((MakeupServiceFragment) page).getStylistList();
					}
					if ((mViewPager.getCurrentItem()==4) && page != null) {
						((MedispaServiceFragment) page).getStylistList();
					}
					if ((mViewPager.getCurrentItem()==5) && page != null) {
						((TattooServiceFragment) page).getStylistList();
					}
					if ((mViewPager.getCurrentItem()==6) && page != null) {
						((NailsServiceFragment) page).getStylistList();
					}
					if ((mViewPager.getCurrentItem()==7) && page != null) {
						((TutorialFragment) page).getTutorialsList(1,false);
					}
					if ((mViewPager.getCurrentItem()==8) && page != null) {
						((OffersFragment) page).getOffersList(1, false);
					}
					filterType = "Stylist";
				}
			}
			else if(sortRemoved){
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager + ":"+mViewPager.getCurrentItem());
				if(page != null){
					if ((mViewPager.getCurrentItem()==0) && page != null) {
						((HairServiceFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==1) && page != null) {
						((FaceAndBodyServiceFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==2) && page != null) {
						((SpaServiceFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==3) && page != null) {
						((MakeupServiceFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==4) && page != null) {
						((MedispaServiceFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==5) && page != null) {
						((TattooServiceFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==6) && page != null) {
						((NailsServiceFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==7) && page != null) {
						((TutorialFragment) page).initData();
					}
					if ((mViewPager.getCurrentItem()==8) && page != null) {
						((OffersFragment) page).initData();
					}
					filterType = "None";
				}
			}
			// The drawer closes even when no sort flag was set.
			drawerLayout.closeDrawer(filterDrawer);
			break;
		}
	}

	/**
	 * Reselects currentPage once fragments are resumed, so the page from SERVICE_NUMBER, or the
	 * last one viewed, shows on launch and on return.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		mViewPager.setCurrentItem(currentPage);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.checkPlayServices(this, PLAY_SERVICES_RESOLUTION_REQUEST);
		// Clearing the text runs the watcher, which blanks the hint, so the hint is set again
		// afterwards.
		autoSearch.setText("");
		autoSearch.setHint("search");
		Preferences.getInstance().load(this);
		selectLocationLabel.setText(Preferences.getInstance().locationName);
		// Only users logged in by Facebook without email registration get their remote picture;
		// everyone else gets the default drawable, both cropped to a circle.
		if(Preferences.getInstance().isLoggedInByFB && !Preferences.getInstance().isRegisteredByEmail){
			Picasso.with(SalonList.this)
			.load(Preferences.getInstance().userImageURL)
			.transform(new CircleTransform())
			.placeholder(R.drawable.icon_person)
			.into(userProfile);
		}else{
			Picasso.with(SalonList.this)
			.load(R.drawable.ic_foot_profilepic)
			.transform(new CircleTransform())
			.placeholder(R.drawable.icon_person)
			.into(userProfile);
		}
		// When a review changed elsewhere, the adapter is notified and the flag is cleared and
		// saved so the refresh happens once.
		if(Preferences.getInstance().isUserReviewChanged){
			mSectionsPagerAdapter.notifyDataSetChanged();
			Preferences.getInstance().isUserReviewChanged = false;
			Preferences.getInstance().save(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(popUpWindow.isShowing()){
			popUpWindow.dismiss();
		}
	}
	
	@Override
	protected void onStart() {
		// Connection is started on every start, and its success leads to onConnected and a
		// location read.
		super.onStart();
		if(mGoogleApiClient != null){
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clock runnable so it no longer posts to the destroyed activity, and removes
		// location updates if the client is still connected.
		handler.removeCallbacks(run);
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}
}
