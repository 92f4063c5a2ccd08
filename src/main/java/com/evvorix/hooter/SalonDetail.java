/*
 * Shows one salon's details, parsed from a JSON string in the launching intent, and handles
 * rating, favourites, calls, directions, image viewers and Facebook check-ins. onCreate parses the
 * JSON and records the salon in a locally stored recently-viewed map. It then fills the views and
 * starts a clock that redraws every minute, and onClick dispatches each tap by view id. The shared
 * salonInfo object is read by almost every method, so it must be parsed before anything else runs.
 * Check-in is a chain: publishStory secures the publish_actions permission, the message dialog
 * collects text, getPlaceId finds a nearby Facebook place, checkIn posts to the feed and
 * reqCallback stores the check-in locally on success.
 */
package com.evvorix.hooter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphPlace;
import com.evvorix.hooter.adapter.StylistGridAdapter;
import com.evvorix.hooter.dao.DAO;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.PersistenceLocal;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;
import com.evvorix.hooter.vo.CheckInVO;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every view that onCreate registers with
 * setOnClickListener(this), so onClick must handle each of those ids.
 */
public class SalonDetail extends Activity implements View.OnClickListener{

	/**
	 * Request code sent with the publish-permission request; onActivityResult matches on it to
	 * hand the result back to the active Facebook session.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private ImageView salonInfoIcon, genderMaleIcon, genderFemaleIcon;
	private Button rateButton, callSalon, directionBtn, checkinBtn;
	/**
	 * Parsed salon record from the SALON_INFO extra, set once in onCreate. It is read by the
	 * layout code, the click handlers, both persistence helpers and the check-in chain.
	 */
	private JSONObject salonInfo;
	/**
	 * serviceId and stylistServiceId come from the SERVICE_ID extra, split on a semicolon in
	 * onCreate, and are passed to each StylistGridAdapter.
	 */
	private String salonId, serviceId, stylistServiceId;
	private TextView salonName, salonAddress, salonServices, salonTimings, noOfReviews, 
	salonLocation, salonProduct, creditDebitCardAvailable, menuMoreImg, galleryMoreImg;
	private RatingBar salonRating;
	private LinearLayout stylistLayout, menuImageLayout, galleryImageLayout;
	private LayerDrawable rateColor;
	private Dialog ratingDialog, checkinDialog;
	private ImageView menuImage_1, menuImage_2, menuImage_3, 
	galleryImage_1, galleryImage_2, galleryImage_3, favImage;	
	private TextView timeHolder;
	/**
	 * Recently viewed salons keyed by salon id, with the salon JSON as value; insertion order
	 * doubles as recency order.
	 */
	private LinkedHashMap<String, String> lastViewList;
	/**
	 * Thumbnail URL arrays for the menu and gallery strips; they stay null when the JSON key is
	 * absent, and the layout switches treat that as zero images.
	 */
	private String[] menuImageURLs, galleryImageURLs; 
	private String reviewCount, checkinMsg;
	private Session mSession;
	private Request postRequest;
	private UiLifecycleHelper uiHelper;
	private CheckInVO checkinVO;
	private Session currentSession;
	/**
	 * Favourite state for the heart button: 1 when this salon is stored as a favourite, 0
	 * otherwise. onResume sets it from the database and the favourite tap toggles it.
	 */
	int flag = 0;
	private Request placeRequest;
	private String placeId;
	private ProgressDialog checkinProgressD;
	/**
	 * Boxed and unset until the check-in tap assigns false, which must happen before publishStory
	 * unboxes it; it keeps one check-in attempt from sending a second permission request.
	 */
	private Boolean permissionsAsked;

	/**
	 * The single publish permission that publishStory checks for and requestPublishPermissions
	 * asks for.
	 */
	private static final List<String> PERMISSIONS =
			Arrays.asList("publish_actions");
	
	/**
	 * Set when a permission request goes out; onSessionStateChange clears it and resumes
	 * publishing once the session reports a refreshed token.
	 */
	private boolean pendingAnnounce = false;
	private Boolean userLoggedIn = true;

	/**
	 * Order matters here. The Facebook helper is created first so session callbacks have a target.
	 * salonInfo is parsed before addToLastViewList and the views read it. Each view is looked up
	 * before its setters run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, uiCallback);
		uiHelper.onCreate(savedInstanceState);

		// With no open session, tries to reopen a cached one without showing login UI, routing its
		// state changes through uiCallback.
		if( Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){
			userLoggedIn = true;
			currentSession = Session.openActiveSession(this, false, this.uiCallback);
		}

		setContentView(R.layout.activity_salon_detail);

		// Loads stored preferences so the location name read near the end of onCreate is current.
		Preferences.getInstance().load(this);

		try {
			salonInfo= new JSONObject (getIntent().getExtras().getString("SALON_INFO"));
			salonId=salonInfo.getString("saloonId");
			serviceId=getIntent().getStringExtra("SERVICE_ID");
			// A compound id such as "12;34" gives stylistServiceId "12" and serviceId "34"; a
			// plain id leaves stylistServiceId empty.
			if(serviceId.contains(";")){
				String [] stylistSplit = serviceId.split(";");
				stylistServiceId = stylistSplit[0];
				serviceId = stylistSplit[1];
			}
			else{
				stylistServiceId = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run after parsing, because it keys the stored map by salonId and stores salonInfo
		// as the value.
		addToLastViewList();

		//Initialise checkin progress dialog
		checkinProgressD = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		// Not cancelable, so the user cannot dismiss it while a place search or post is pending;
		// getPlaceId and the request callbacks dismiss it.
		checkinProgressD.setMessage("Getting location...");
		checkinProgressD.setCancelable(false);

		//Set favourite
		favImage = (ImageView) findViewById(R.id.salonFavoriteButton);
		favImage.setOnClickListener(this);

		//Set header
		timeHolder = (TextView) findViewById(R.id.timerLabel);
		timeHolder.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//credit debit card is present or not
		creditDebitCardAvailable = (TextView) findViewById(R.id.creditDebitCardAvailable);
		creditDebitCardAvailable.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		salonProduct =  (TextView) findViewById(R.id.productInformation);
		salonProduct.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//Setting Rating
		salonRating = (RatingBar)findViewById(R.id.salonDetailRating);
		// Only the third layer of the rating drawable, the one drawn for the filled part of the
		// rating, gets the colour filter; the empty stars keep their look.
		rateColor = (LayerDrawable) salonRating.getProgressDrawable();
		rateColor.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);

		//Menu and gallery images more information
		menuMoreImg = (TextView) findViewById(R.id.moreMenuImageText);
		menuMoreImg.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));
		galleryMoreImg = (TextView) findViewById(R.id.moreGalleryImageText);
		galleryMoreImg.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//Salon name
		salonName = (TextView) findViewById(R.id.salonDetailName);
		salonName.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//Salon address
		salonAddress = (TextView) findViewById(R.id.salonDetailAddress);
		salonAddress.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//Salon services
		salonServices = (TextView) findViewById(R.id.salonDetailServices);
		salonServices.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//Salon timings
		salonTimings = (TextView) findViewById(R.id.salonDetailTimings);
		salonTimings.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		
		//Salon number of reviews
		noOfReviews =(TextView) findViewById(R.id.noOfReviews);
		noOfReviews.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//Salon info icon
		salonInfoIcon = (ImageView) findViewById(R.id.salonInfoIcon);
		
		genderMaleIcon = (ImageView) findViewById(R.id.genderMaleIcon);
		genderFemaleIcon = (ImageView) findViewById(R.id.genderFemaleIcon);
		

		//Rate button
		noOfReviews.setOnClickListener(this);
		rateButton =(Button) findViewById(R.id.rateButton);
		rateButton.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));
		rateButton.setOnClickListener(this);

		//Salon call button
		callSalon = (Button) findViewById(R.id.callSalon);
		callSalon.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		//Dialog for salon info
		salonInfoIcon.setOnClickListener(this);

		//Call button
		callSalon.setOnClickListener(this);

		//Direction button
		directionBtn = (Button) findViewById(R.id.directnButton);
		directionBtn.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));
		directionBtn.setOnClickListener(this);
		
		//Checkin button
		checkinBtn = (Button) findViewById(R.id.checkinBtn);
		checkinBtn.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));
		checkinBtn.setOnClickListener(this);

		//Image layouts and stylists
		menuImageLayout = (LinearLayout) findViewById(R.id.menuImageLayout);
		galleryImageLayout = (LinearLayout) findViewById(R.id.galleryImageLayout);
		stylistLayout = (LinearLayout) findViewById(R.id.stylistLayout);

		menuImage_1 = (ImageView) findViewById(R.id.menuImage1);
		menuImage_2 = (ImageView) findViewById(R.id.menuImage2);
		menuImage_3 = (ImageView) findViewById(R.id.menuImage3);

		galleryImage_1 = (ImageView) findViewById(R.id.galleryImage1);
		galleryImage_2 = (ImageView) findViewById(R.id.galleryImage2);
		galleryImage_3 = (ImageView) findViewById(R.id.galleryImage3);

		try {
			// Opening hours arrive as 24-hour strings and are shown in 12-hour form, joined by
			// "to".
			String startTiming = Utils.convert24HourTimeTo12Hour(salonInfo.getString("startTiming"));
			String endTiming = Utils.convert24HourTimeTo12Hour(salonInfo.getString("endTiming"));
			salonTimings.setText(startTiming+" to "+endTiming);

			salonProduct.setText("Products: "+salonInfo.getString("saloonProducts"));
			// org.json's getJSONArray throws instead of returning null when the key is missing or
			// not an array. A missing key therefore jumps to the catch below and skips the card,
			// gender and gallery setup, and menuImageURLs stays null.
			if(salonInfo.getJSONArray("menuImages")!=null)
			{
			menuImageURLs = Utils.convertJSONArrayToStringArray(salonInfo.getJSONArray("menuImages"));
			}else
			{
				menuImage_1.setVisibility(View.GONE);
				menuImage_2.setVisibility(View.GONE);
				menuImage_3.setVisibility(View.GONE);
				menuMoreImg.setText("No images");
			}
			// Any value other than "N", including an empty string, shows Yes.
			if(salonInfo.getString("creditDebitCardSupport").equals("N")){
				creditDebitCardAvailable.setText("Credit/Debit Card Facility : No");
			}else{
				creditDebitCardAvailable.setText("Credit/Debit Card Facility : Yes");
			}
			// "F" shows only the female icon, "M" only the male icon and "U" both; any other value
			// leaves both icons as the layout defines them.
			if(salonInfo.getString("gender").equals("F")){
				genderMaleIcon.setVisibility(View.GONE);
				genderFemaleIcon.setVisibility(View.VISIBLE);
			}else if(salonInfo.getString("gender").equals("M")){
				genderFemaleIcon.setVisibility(View.GONE);
				genderMaleIcon.setVisibility(View.VISIBLE);
			}else if(salonInfo.getString("gender").equals("U")){
				genderFemaleIcon.setVisibility(View.VISIBLE);
				genderMaleIcon.setVisibility(View.VISIBLE);
			}
			// Same rule as the menu array: a missing key throws rather than taking the else
			// branch, so galleryImageURLs stays null.
			if(salonInfo.getJSONArray("clubImages")!=null)
			{
				galleryImageURLs = Utils.convertJSONArrayToStringArray(salonInfo.getJSONArray("clubImages"));
			}else
			{
				galleryImage_1.setVisibility(View.GONE);
				galleryImage_2.setVisibility(View.GONE);
				galleryImage_3.setVisibility(View.GONE);
				galleryMoreImg.setText("No images");
		}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A null array counts as zero. Each case shows one thumbnail per URL, up to three, and
		// hides the rest. Only cases with at least one image make the strip tappable, so onClick
		// never passes a null array from here.
		switch(menuImageURLs == null ? 0 : menuImageURLs.length){
		case 0: 
			menuImage_1.setVisibility(View.GONE);
			menuImage_2.setVisibility(View.GONE);
			menuImage_3.setVisibility(View.GONE);
			menuMoreImg.setText("No images");
			break;
		case 1: 
			Picasso.with(this).load(menuImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_1);
			menuMoreImg.setVisibility(View.GONE);
			menuImage_2.setVisibility(View.GONE);
			menuImage_3.setVisibility(View.GONE);
			menuImageLayout.setOnClickListener(this);
			break;

		case 2:
			Picasso.with(this).load(menuImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_1);
			Picasso.with(this).load(menuImageURLs[1]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_2);
			menuImage_3.setVisibility(View.GONE);
			menuMoreImg.setVisibility(View.GONE);
			menuImageLayout.setOnClickListener(this);
			break;
		case 3:
			Picasso.with(this).load(menuImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_1);
			Picasso.with(this).load(menuImageURLs[1]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_2);
			Picasso.with(this).load(menuImageURLs[2]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_3);
			menuMoreImg.setVisibility(View.GONE);
			menuImageLayout.setOnClickListener(this);
			break;
		default:
			Picasso.with(this).load(menuImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_1);
			Picasso.with(this).load(menuImageURLs[1]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_2);
			Picasso.with(this).load(menuImageURLs[2]).resize(60, 60).placeholder(R.drawable.icon_person).into(menuImage_3);
			// Subtraction runs before string concatenation, so 5 URLs give 5 - 3 = 2 and the label
			// "2+" for the images not shown.
			menuMoreImg.setText(menuImageURLs.length-3+"+");
			menuImageLayout.setOnClickListener(this);

			break;
		}

		// Same rules as the menu strip: null counts as zero, and the strip becomes tappable only
		// when at least one image exists.
		switch(galleryImageURLs == null ? 0 : galleryImageURLs.length){
		case 0: 
			galleryImage_1.setVisibility(View.GONE);
			galleryImage_2.setVisibility(View.GONE);
			galleryImage_3.setVisibility(View.GONE);
			galleryMoreImg.setText("No images");
			break;
		case 1: 
			Picasso.with(this).load(galleryImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_1);
			galleryImage_2.setVisibility(View.GONE);
			galleryImage_3.setVisibility(View.GONE);
			galleryMoreImg.setVisibility(View.GONE);
			galleryImageLayout.setOnClickListener(this);
			break;

		case 2:
			Picasso.with(this).load(galleryImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_1);
			Picasso.with(this).load(galleryImageURLs[1]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_2);
			galleryImage_3.setVisibility(View.GONE);
			galleryMoreImg.setVisibility(View.GONE);
			galleryImageLayout.setOnClickListener(this);
			break;
		case 3:
			Picasso.with(this).load(galleryImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_1);
			Picasso.with(this).load(galleryImageURLs[1]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_2);
			Picasso.with(this).load(galleryImageURLs[2]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_3);
			galleryMoreImg.setVisibility(View.GONE);
			galleryImageLayout.setOnClickListener(this);
			break;
		default:
			Picasso.with(this).load(galleryImageURLs[0]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_1);
			Picasso.with(this).load(galleryImageURLs[1]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_2);
			Picasso.with(this).load(galleryImageURLs[2]).resize(60, 60).placeholder(R.drawable.icon_person).into(galleryImage_3);
			galleryMoreImg.setText(galleryImageURLs.length-3+"+");
			galleryImageLayout.setOnClickListener(this);

			break;
		}
	

		salonLocation = (TextView)findViewById(R.id.locationLabel);
		// Shows the location name stored in preferences, which were loaded near the start of
		// onCreate.
		salonLocation.setText(Preferences.getInstance().locationName);

		initScreen();
		// Runs the clock after 100 ms; the runnable then reposts itself every minute until
		// onDestroy removes it.
		handler.postDelayed(run, 100);
	}

	/**
	 * Fills the header fields from salonInfo in order. A missing key throws at that point, leaving
	 * the later fields, including the stylist list, unfilled.
	 */
	private void initScreen(){

		try {
			directionBtn.setText(salonInfo.getString("saloonDstfrmCurrLocation")+" km");
			salonName.setText(salonInfo.getString("saloonName"));
			salonAddress.setText(salonInfo.getString("saloonAddress"));
			salonServices.setText(salonInfo.getString("saloonServices"));
			// optDouble falls back to 0 stars when the rating is missing or not numeric, unlike
			// the getString calls around it, which throw.
			salonRating.setRating((float) salonInfo.optDouble("saloonRating", 0));
			noOfReviews.setText(salonInfo.getString("sallonReviewCount")+" reviews");
			populateStylistLayout();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is built on the main thread, so it posts to the main looper and
	 * the clock runnable may touch views.
	 */
	private Handler handler = new Handler();

	private Runnable run = new Runnable() {

		@Override
		public void run() {

			// The pattern "hh:mm aa" with the US locale gives text such as "09:05 PM", lower-cased
			// below to "09:05 pm".
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.US);

			timeHolder.setText(formatter.format(new Date()).toLowerCase(Locale.US));

			// Reposting itself keeps the clock running; removing this callback in onDestroy is
			// what stops it.
			handler.postDelayed(this, 60000);
		}
	};

	/**
	 * Reads the map from the LastViewsList file, or starts an empty one when nothing is stored.
	 */
	private void addToLastViewList(){
		lastViewList = (LinkedHashMap<String, String>)PersistenceLocal.readObjectFromFile(this, "LastViewsList");
		if(lastViewList == null)
			lastViewList = new LinkedHashMap<String, String>();

		// A put on an existing key keeps that key's old position, so the entry is removed first to
		// move the id to the end. With stored order A, B, C, viewing A gives B, C, A. A new id
		// goes straight to the end.
		if(lastViewList.containsKey(salonId)){
			lastViewList.remove(salonId);
			lastViewList.put(salonId, salonInfo.toString());
		}else{
			lastViewList.put(salonId, salonInfo.toString());
		}

		// Writes the whole map back on each view; no entries are removed here other than the one
		// being moved.
		PersistenceLocal.writeObjectToFile(this, lastViewList, "LastViewsList");

	}

	/**
	 * Keeps a single CheckInVO record. Each successful check-in overwrites its date, formatted as
	 * a three-letter month, two-digit day, comma and four-digit year, and its salon JSON, then
	 * writes it back.
	 */
	private void saveCheckInInfo(){

		checkinVO = (CheckInVO)PersistenceLocal.readObjectFromFile(this, "CheckInData");
		if(checkinVO == null)
			checkinVO = new CheckInVO();


		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy", Locale.US);
		String checkInDate = df.format(c.getTime());
		checkinVO.setCheckInDate(checkInDate);
		checkinVO.setSalonInfo(salonInfo.toString());

		PersistenceLocal.writeObjectToFile(this, checkinVO, "CheckInData");

	}

	/**
	 * Builds one inflated row per entry of the services array, each holding two stylist grids fed
	 * from groups[0] and groups[1]. A row is added to stylistLayout only when at least one of its
	 * two groups lists stylists.
	 */
	private void populateStylistLayout(){
		LayoutInflater inflator = getLayoutInflater();
		// Counts services whose two groups are both empty; when it reaches the service total, the
		// empty-state view is shown. With zero services the loop never runs, so counter 0 equals
		// length 0 and the empty view still appears.
		int counter = 0;
		try {
			for(int j=0;j<salonInfo.getJSONArray("services").length();j++){

				// Inflated without a parent, because the row is attached later and only if it has
				// stylists.
				View v = inflator.inflate(R.layout.salon_detail_stylist_item, null);

				// The first group fills the upper grid and labels it with its position string; the
				// adapter also gets the service ids and salon id, so its items are tied to this
				// salon and service.
				if(salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").getJSONObject(0).getJSONArray("stylistresp").length()!=0){

					//Set services name
					((TextView) v.findViewById(R.id.stylistServiceCategoryName)).
					setText(salonInfo.getJSONArray("services").getJSONObject(j).getString("serviceName"));
					((TextView) v.findViewById(R.id.stylistServiceCategoryName)).
					setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

					//Set first grid
					StylistGridAdapter seniorAdapter = new StylistGridAdapter(this, salonInfo.getJSONArray("services").
							getJSONObject(j).getJSONArray("groups").getJSONObject(0).getJSONArray("stylistresp"), 
							serviceId, stylistServiceId, salonId, salonInfo.getJSONArray("services").getJSONObject(j).
							getString("serviceName"), salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").
							getJSONObject(0).getString("position"));
					((GridView)v.findViewById(R.id.seniorStylistGrid)).setAdapter(seniorAdapter);
					((TextView)v.findViewById(R.id.seniorStylistPosition)).
					setText(salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").getJSONObject(0).getString("position"));
					((TextView)v.findViewById(R.id.seniorStylistPosition)).
					setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

					((GridView)v.findViewById(R.id.seniorStylistGrid)).setOnTouchListener(new View.OnTouchListener() {
						// Setting on Touch Listener for handling the touch inside ScrollView
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// On press the grid asks its parent not to intercept, so drags scroll
							// the grid instead of the enclosing scroll view; returning true claims
							// the gesture so later events reach this listener. On release,
							// interception is allowed again.
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								// Disallow ScrollView to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(true);
								v.onTouchEvent(event);
								return true;

							case MotionEvent.ACTION_UP:
								// Allow ScrollView to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(false);
								v.onTouchEvent(event);
								return false;

							default: 
								// Moves and other actions return false and are left to the grid's
								// normal handling.
								return false;
							}   
						}
					});
				}
				else{
					((GridView)v.findViewById(R.id.seniorStylistGrid)).setVisibility(View.GONE);
					((TextView)v.findViewById(R.id.seniorStylistPosition)).setVisibility(View.GONE);
				}
				//Set second grid
				if(salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").getJSONObject(1).getJSONArray("stylistresp").length()!=0){

					// The second group is read at index 1, so every service must carry at least
					// two groups. A shorter array throws, and the catch ends the whole loop,
					// leaving later services unshown.
					StylistGridAdapter juniorAdapter = new StylistGridAdapter(this, salonInfo.getJSONArray("services").
							getJSONObject(j).getJSONArray("groups").getJSONObject(1).getJSONArray("stylistresp"), 
							serviceId, stylistServiceId, salonId, salonInfo.getJSONArray("services").getJSONObject(j).
							getString("serviceName"), salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").
							getJSONObject(1).getString("position"));
					((GridView)v.findViewById(R.id.juniorStylistGrid)).setAdapter(juniorAdapter);

					((TextView)v.findViewById(R.id.juniorStylistPosition)).
					setText(salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").getJSONObject(1).getString("position"));
					((TextView)v.findViewById(R.id.juniorStylistPosition)).
					setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

					((GridView)v.findViewById(R.id.juniorStylistGrid)).setOnTouchListener(new View.OnTouchListener() {
						// Setting on Touch Listener for handling the touch inside ScrollView
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Same scroll handling as the first grid: claim the gesture on press
							// and give interception back to the parent on release.
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								// Disallow ScrollView to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(true);
								v.onTouchEvent(event);
								return true;

							case MotionEvent.ACTION_UP:
								// Allow ScrollView to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(false);
								v.onTouchEvent(event);
								return false;

							default: 
								return false;
							}   
						}
					});
				}
				else{
					((GridView)v.findViewById(R.id.juniorStylistGrid)).setVisibility(View.GONE);
					((TextView)v.findViewById(R.id.juniorStylistPosition)).setVisibility(View.GONE);
				}
				// Rows with no stylists in either group are counted and dropped instead of added.
				if(salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").getJSONObject(0).getJSONArray("stylistresp").length() == 0 &&
						salonInfo.getJSONArray("services").getJSONObject(j).getJSONArray("groups").getJSONObject(1).getJSONArray("stylistresp").length() == 0){
					counter++;
				}
				else{
					stylistLayout.addView(v);

				}

			}
			// Compares the empty-row count with the service total, so the empty view appears only
			// when no row was added.
			if(counter == salonInfo.getJSONArray("services").length()){
				((TextView)findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh rating dialog that cannot be cancelled on each call and stores it in
	 * ratingDialog so the button handlers can dismiss it.
	 */
	private void launchRatingDialogBox(){

		View dialogView = getLayoutInflater().inflate(R.layout.rating_dialog, null);

		ratingDialog = new Dialog(this);
		ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ratingDialog.setContentView(dialogView);
		// A transparent decor background lets the inflated layout's own shape show without the
		// default dialog frame.
		ratingDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

		final RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.ratingBar);
		LayerDrawable ratingColor = (LayerDrawable) ratingBar.getProgressDrawable();
		ratingColor.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);

		Button submit = (Button) dialogView.findViewById(R.id.submitRating);
		submit.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		Button cancel = (Button) dialogView.findViewById(R.id.cancelRating);
		cancel.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		final EditText reviewText = (EditText)dialogView.findViewById(R.id.reviewText);

		ratingDialog.setCancelable(false);

		ratingDialog.show();


		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(ratingDialog!=null){
					ratingDialog.dismiss();
				}

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A zero rating keeps the dialog open so the user can still pick stars.
				if(ratingBar.getRating()==0) {

					Utils.showToast(SalonDetail.this, "Please give rating");

				}else
				{
					Preferences.getInstance().load(SalonDetail.this);

					final String rating = Float.toString(ratingBar.getRating());
					final String review = reviewText.getText().toString();
					System.out.println(rating+" "+review);

					Preferences.getInstance().load(SalonDetail.this);

					// Either a Facebook login or an email registration is enough to submit.
					// Otherwise the sign-up screen opens and the dialog closes, dropping the typed
					// review.
					if(!Preferences.getInstance().isLoggedInByFB && ! Preferences.getInstance().isRegisteredByEmail){

						Utils.showToast(SalonDetail.this, "Please login to submit reveiw");
						Intent intent=new Intent(SalonDetail.this,SignUp.class);
						startActivity(intent);
						ratingDialog.dismiss();
					}else{

						// putReviewData checks connectivity again before queuing; this check only
						// picks which path runs, and the dialog closes on both.
						if(Utils.isNetworkAvailable(SalonDetail.this)){
							putReviewData(rating, review);
						}
						else{

							Utils.showToast(SalonDetail.this, "Error sending feedback, please try after sometime!");
						}
						ratingDialog.dismiss();
					}
				}

			}
		});
	}

	@SuppressLint("InflateParams")
	private void launchCheckinDialogBox(){

		View dialogView = getLayoutInflater().inflate(R.layout.checkin_msg_dialog, null);

		checkinDialog = new Dialog(this);
		checkinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		checkinDialog.setContentView(dialogView);
		checkinDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

		Button submit = (Button) dialogView.findViewById(R.id.submitMsg);
		submit.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		Button cancel = (Button) dialogView.findViewById(R.id.cancelCheckin);
		cancel.setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

		final EditText checkinText = (EditText)dialogView.findViewById(R.id.checkinText);

		checkinDialog.setCancelable(false);

		checkinDialog.show();


		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(checkinDialog!=null){
					checkinDialog.dismiss();
				}

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				checkinMsg = checkinText.getText().toString();

				if(checkinMsg.equals("")){
					Utils.showToast(SalonDetail.this, "No field can be left blank!");
				}
				else{
					if(checkinDialog!=null)
						checkinDialog.dismiss();

					getPlaceId();
				}

			}
		});
	}

	/**
	 * Posts the rating and review as form parameters to the review endpoint through the shared
	 * Volley queue. Volley delivers the listeners on the main thread, so they may update the
	 * review label directly.
	 */
	private void putReviewData(final String rating,final String review)
	{


		RequestQueue queue = VolleySingleton.getInstance(SalonDetail.this).getRequestQueue();
		String url=AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SUBMIT_SALON_REVIEW_SUB_URL;
		StringRequest requestObject = new StringRequest(com.android.volley.Request.Method.POST, url,
				new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {

					printDebugMarker();

					JSONObject responceJSON=new JSONObject(response);
					
					System.out.println(responceJSON.toString());
					// Success means an error object whose errorCode is the string "0"; any other
					// code shows that object's errorMessage. A response without an error object
					// throws and is only logged.
					if(responceJSON.getJSONObject("error").has("errorCode") && responceJSON.getJSONObject("error").getString("errorCode").equals("0")){
						
						Preferences.getInstance().load(SalonDetail.this);
						// Raises the stored isUserReviewChanged flag; loading first means the save
						// writes back current values for the other preference fields.
						Preferences.getInstance().isUserReviewChanged = true;
						Preferences.getInstance().save(SalonDetail.this);
						// The object field holds the salon's new review count, which replaces the
						// label text.
						reviewCount = responceJSON.getString("object");
						Utils.showToast(SalonDetail.this, "We have received your valuable feedback, Thanks!");
						noOfReviews.setText(responceJSON.getString("object") + " reviews");
					}
					else{
						Utils.showToast(SalonDetail.this, responceJSON.getJSONObject("error").getString("errorMessage"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(SalonDetail.this, "Error sending feedback, please try after sometime!");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// getParams runs when Volley builds the request body, so userId is read from
				// preferences at send time.
				Preferences.getInstance().load(SalonDetail.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("saloonId", salonId);
				params.put("userId", Preferences.getInstance().userId);
				params.put("rating",rating);
				params.put("review", review);
				return params;
			}
		};
		// An 8000 ms initial timeout with up to 3 retries, each retry's timeout scaled by Volley's
		// default backoff multiplier.
		int socketTimeout = 8000;
		DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		requestObject.setRetryPolicy(policy);


		if(Utils.isNetworkAvailable(SalonDetail.this))
		{
			queue.add(requestObject);
		}else
		{
			Utils.showToast(SalonDetail.this, "Unable to fetch data, kindly enable internet settings!");

		}

	}
	private void printDebugMarker()
	{
		System.out.println("abc");
	}
	/**
	 * Inflates the activity's menu resource; returning true lets it be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_salon_detail, menu);
		return true;
	}

	/**
	 * Returns true when every string in subset is found in superset, scanning one element at a
	 * time, and true for an empty subset.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Receives state changes for the session opened in onCreate; an exception is shown in a dialog
	 * and skips onSessionStateChange.
	 */
	private Session.StatusCallback uiCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null) {
				new AlertDialog.Builder(SalonDetail.this)
				.setMessage(exception.getMessage())
				.setPositiveButton("OK", null)
				.show();
			} else {
				System.out.println("callback : else");
				onSessionStateChange(session, state, exception);
			}
		}
	};

	/**
	 * Attached to the cached session when publish permission is requested. On a callback without
	 * an exception it calls publishStory again, which opens the message dialog once the permission
	 * is present; with permissionsAsked already true it requests nothing more.
	 */
	private Session.StatusCallback permissionsCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null) {
				new AlertDialog.Builder(SalonDetail.this)
				.setMessage(exception.getMessage())
				.setPositiveButton("OK", null)
				.show();
			} else {
				System.out.println("callback : else");
				publishStory();
				onSessionStateChange(session, state, exception);

			}
		}
	};

	/**
	 * Posts the message with the found place to the user's feed as an async Graph request; it
	 * needs placeId from getPlaceId and checkinMsg from the dialog first.
	 */
	private void checkIn(){

		Bundle postParams = new Bundle();
		// A fixed suffix is appended to every check-in message.
		postParams.putString("message", checkinMsg+" - via Hooter");
		postParams.putString("tags", null);
		postParams.putString("place", placeId);

		mSession = Session.getActiveSession();
		postRequest = new Request(mSession, "me/feed", postParams, HttpMethod.POST, reqCallback);

		RequestAsyncTask task = new RequestAsyncTask(postRequest);
		task.execute();

		checkinProgressD.setMessage("Checking In...");
		checkinProgressD.show();

	}

	/**
	 * Reading the post id only probes for a result body. If the body is absent, the exception
	 * dismisses the progress dialog, and the error branch below reports the failure.
	 */
	private Request.Callback reqCallback = new Request.Callback() {

		public void onCompleted(Response response) {
			try {
				response.getGraphObject().getInnerJSONObject().getString("id");
			} catch (Exception e) {
				checkinProgressD.dismiss();
				Log.i("Test", "JSON error "+ e.getMessage());

			}
			FacebookRequestError error = response.getError();
			if (error != null) {
				// A duplicate-status error is reported as already checked in; any other error
				// shows the Graph message unchanged.
				if(error.getErrorMessage().equalsIgnoreCase("Duplicate status message")){
					checkinProgressD.dismiss();
					Toast.makeText(SalonDetail.this, "Already Checked in!", Toast.LENGTH_SHORT).show();
				}else{
					checkinProgressD.dismiss();
					Toast.makeText(SalonDetail.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				checkinProgressD.dismiss();
				Toast.makeText(SalonDetail.this, "Posted Successfully", Toast.LENGTH_SHORT).show();
				// The check-in is stored locally only when the post succeeds without an error.
				saveCheckInInfo();
			}
		}
	};

	/**
	 * Resumes a pending publish only when the session is open and the state is
	 * OPENED_TOKEN_UPDATED, the state reported after new permissions are granted; clearing
	 * pendingAnnounce first keeps it from repeating.
	 */
	private void onSessionStateChange(Session session,
			SessionState state, Exception exception) {
		if (session.isOpened()) {

			if (pendingAnnounce && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				pendingAnnounce = false;
				publishStory();
			}
		} else {
			System.out.println("on session state change : state closed");

		}
	}

	/**
	 * Start of the check-in chain. Without publish_actions on the active session it requests the
	 * permission once per attempt; with it, it opens the message dialog.
	 */
	private void publishStory(){

		currentSession = Session.getActiveSession();
		List<String> permissions = currentSession.getPermissions();
		if (!isSubsetOf(PERMISSIONS, permissions)) {
			System.out.println("Permissions not recieved");
			if(!permissionsAsked){
				permissionsAsked = true;
				requestPublishPermissions(currentSession);
			}
		} else {
			Session session = Session.getActiveSession();
			if (session != null){
				System.out.println("Permissions recieved");
				launchCheckinDialogBox();
			}
		}
	}

	/**
	 * Turns the salon's coordinates into a Facebook place id by searching within 250 metres for at
	 * most 4 places matching the salon name, then taking the first result.
	 */
	private void getPlaceId(){

		try {

			if(checkinDialog!=null)
				checkinDialog.dismiss();

			// org.json returns the text "null" for a JSON null, so both that text and an empty
			// string count as missing coordinates.
			if(salonInfo.getString("saloonLat").equals("null") || salonInfo.getString("saloonLat").equals("") ||
					salonInfo.getString("saloonLong").equals("null") || salonInfo.getString("saloonLong").equals("")){

				checkinProgressD.dismiss();
				Utils.showToast(this, "No places found!");
			}
			else{
				// The provider name is only a label; the Location object just carries the
				// coordinates into the search.
				Location location = new Location("provider");
				location.setLatitude(Double.valueOf(salonInfo.getString("saloonLat")));
				location.setLongitude(Double.valueOf(salonInfo.getString("saloonLong")));
				currentSession = Session.getActiveSession();
				placeRequest = Request.newPlacesSearchRequest(currentSession, location,  250,  4, salonInfo.getString("saloonName"), 
						new Request.GraphPlaceListCallback() {
					@Override
					public void onCompleted(List<GraphPlace> places, Response response) {
						System.out.println("places : "+response);
						if(response !=null){
							try {
								if(response.getGraphObject() != null){
									// An empty data array means no nearby place matched, so no
									// post is attempted.
									if(response.getGraphObject().getInnerJSONObject().getJSONArray("data").length()!=0){
										placeId = response.getGraphObject().getInnerJSONObject().getJSONArray("data").getJSONObject(0).getString("id");
										checkIn();
									}
									else{
										
										Utils.showToast(SalonDetail.this, "Checkin facility not available for this salon at this point of time!");
									}

								}
								else{	
									Utils.showToast(SalonDetail.this, "Error checking in!");	

								}
								checkinProgressD.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								checkinProgressD.dismiss();
							}


						}
						else{
							checkinProgressD.dismiss();
							Utils.showToast(SalonDetail.this, "Unable to fetch data, kindly enable internet settings!");
						}
					}
				}

						);
				// The progress dialog is shown after the request is queued.
				placeRequest.executeAsync();
				checkinProgressD.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Marks the announce as pending, then asks the cached session for publish permission using
	 * REAUTH_ACTIVITY_CODE, so onActivityResult can route the answer back.
	 */
	private void requestPublishPermissions(Session session) {
		if (session != null) {

			pendingAnnounce = true;

			Session.NewPermissionsRequest newPermissionsRequest = new Session
					.NewPermissionsRequest(this, PERMISSIONS);
			newPermissionsRequest.setRequestCode(REAUTH_ACTIVITY_CODE);
			Session cachedSession = Session.openActiveSessionFromCache(this);
			cachedSession.addCallback(permissionsCallback);
			cachedSession.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	/**
	 * Forwards every result to the lifecycle helper; results carrying REAUTH_ACTIVITY_CODE also go
	 * to the active session so it can finish the permission request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
		System.out.println("in activity result");
		switch (requestCode) {
		case REAUTH_ACTIVITY_CODE:
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Opens a maps URL with the salon's latitude and longitude as the destination, but only
		// when a network is available and the maps app is installed; otherwise it offers to
		// install the app.
		case R.id.directnButton:

			if(!Utils.isNetworkAvailable(this)){
				Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
			}
			else{
				//Checking if google maps are installed on not
				if(Utils.isGoogleMapsInstalled(this)){

					Intent intent;
					try {
						intent = new Intent(android.content.Intent.ACTION_VIEW, 
								Uri.parse("http://maps.google.com/maps?daddr="+salonInfo.getString("saloonLat")+","+salonInfo.getString("saloonLong")));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					AlertDialog.Builder mapbuilder = new AlertDialog.Builder(this);
					mapbuilder.setMessage("Install Google Maps");
					mapbuilder.setCancelable(true);
					mapbuilder.setPositiveButton("Install", getGoogleMapsListener());
					AlertDialog dialog = mapbuilder.create();
					dialog.show();

				}
			}
			break;

		case R.id.salonInfoIcon:

			// Shows the saloonInfo text in a simple dialog; if the key is missing, the dialog
			// still opens without a message.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			try {
				builder.setMessage(salonInfo.getString("saloonInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			builder.setCancelable(true);

			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();

			alert.show();

			break;

		case R.id.salonFavoriteButton:
			//To check user is logged in or not
			Preferences.getInstance().load(SalonDetail.this);
			// Favourites need either login; the stored flags are reloaded first so a login made on
			// another screen counts.
			if(!Preferences.getInstance().isLoggedInByFB && ! Preferences.getInstance().isRegisteredByEmail){
				Utils.showToast(SalonDetail.this, "Please login to use this feature");
			}
			else{
				// flag 1 means the salon is already a favourite, so this tap deletes it; otherwise
				// it stores the salon JSON. Both paths raise isFavChanged and isUserReviewChanged
				// in preferences.
				if(flag == 1){

					Preferences.getInstance().load(SalonDetail.this);
					Preferences.getInstance().isFavChanged = true;
					Preferences.getInstance().isUserReviewChanged = true;
					Preferences.getInstance().save(SalonDetail.this);
					DAO dao = new DAO(this);
					dao.deleteSalonFav(salonId);
					favImage.setBackgroundResource(R.drawable.ic_favorite);
					Utils.showToast(this, "Removed from favorites");
					flag = 0;
				}
				else{
					
					Preferences.getInstance().load(SalonDetail.this);
					Preferences.getInstance().isFavChanged = true;
					Preferences.getInstance().isUserReviewChanged = true;
					Preferences.getInstance().save(SalonDetail.this);
					flag = 1;
					favImage.setBackgroundResource(R.drawable.ic_favoritefill);
					DAO dao = new DAO(this);
					dao.addToFav(salonId, salonInfo.toString());
					Utils.showToast(this, "Added to favorites");

				}
			}
			break;

		case R.id.callSalon:
			Intent callIntent;
			try {
				// One number dials straight away, and two or three fill the rows of a chooser
				// dialog. Only counts 2 and 3 fill rows, so any larger count shows the dialog as
				// inflated.
				if(salonInfo.getJSONArray("saloonContact").length() == 0){
					Utils.showToast(this, "No contact number(s) found!");
				}
				else if(salonInfo.getJSONArray("saloonContact").length() == 1){
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call, so no call permission is needed.
					callIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:"+salonInfo.getJSONArray("saloonContact").getString(0)));
					startActivity(callIntent);
				}else{

					final Dialog dialog = new Dialog(SalonDetail.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.call_alert_dialog);
					dialog.getWindow().getDecorView()
					.setBackgroundResource(android.R.color.transparent);


					(dialog.findViewById(R.id.cancelCallDialog)).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					((Button)dialog.findViewById(R.id.cancelCallDialog)).setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

					switch(salonInfo.getJSONArray("saloonContact").length()){
					case 2:
						// With two numbers the third row is hidden, and only the first two dial
						// buttons get listeners.
						dialog.findViewById(R.id.phoneLayout3).setVisibility(View.GONE);

						((TextView)dialog.findViewById(R.id.phoneNumber1)).
						setText(salonInfo.getJSONArray("saloonContact").getString(0));	
						((TextView)dialog.findViewById(R.id.phoneNumber1)).
						setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

						((TextView)dialog.findViewById(R.id.phoneNumber2)).
						setText(salonInfo.getJSONArray("saloonContact").getString(1));	
						((TextView)dialog.findViewById(R.id.phoneNumber2)).
						setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

						((ImageView)dialog.findViewById(R.id.dialNumber1)).
						setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent;
								try {
									intent = new Intent(android.content.Intent.ACTION_DIAL, 
											Uri.parse("tel:"+salonInfo.getJSONArray("saloonContact").getString(0)));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}


							}
						});

						((ImageView)dialog.findViewById(R.id.dialNumber2)).
						setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent;
								try {
									intent = new Intent(android.content.Intent.ACTION_DIAL, 
											Uri.parse("tel:"+salonInfo.getJSONArray("saloonContact").getString(1)));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}


							}
						});
						break;

					case 3: 

						((TextView)dialog.findViewById(R.id.phoneNumber1)).
						setText(salonInfo.getJSONArray("saloonContact").getString(0));	
						((TextView)dialog.findViewById(R.id.phoneNumber1)).
						setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

						((TextView)dialog.findViewById(R.id.phoneNumber2)).
						setText(salonInfo.getJSONArray("saloonContact").getString(1));	
						((TextView)dialog.findViewById(R.id.phoneNumber2)).
						setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

						((TextView)dialog.findViewById(R.id.phoneNumber3)).
						setText(salonInfo.getJSONArray("saloonContact").getString(2));	
						((TextView)dialog.findViewById(R.id.phoneNumber3)).
						setTypeface(Typefaces.get(SalonDetail.this, "Helvetica-Normal"));

						((ImageView)dialog.findViewById(R.id.dialNumber1)).
						setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent;
								try {
									intent = new Intent(android.content.Intent.ACTION_DIAL, 
											Uri.parse("tel:"+salonInfo.getJSONArray("saloonContact").getString(0)));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}


							}
						});

						((ImageView)dialog.findViewById(R.id.dialNumber2)).
						setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent;
								try {
									intent = new Intent(android.content.Intent.ACTION_DIAL, 
											Uri.parse("tel:"+salonInfo.getJSONArray("saloonContact").getString(1)));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}


							}
						});

						((ImageView)dialog.findViewById(R.id.dialNumber3)).
						setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent;
								try {
									intent = new Intent(android.content.Intent.ACTION_DIAL, 
											Uri.parse("tel:"+salonInfo.getJSONArray("saloonContact").getString(2)));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}


							}
						});
						
						break;
					}

					dialog.show();	


				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case R.id.checkinBtn:

			Preferences.getInstance().load(SalonDetail.this);
			// Check-in needs a Facebook login without email registration. Email-only users get a
			// Facebook-specific message, and any other combination, including both flags set, gets
			// the generic login prompt.
			if(Preferences.getInstance().isLoggedInByFB && !Preferences.getInstance().isRegisteredByEmail){
				if(userLoggedIn){
					// Resetting the flag starts a new attempt that may request the permission
					// once.
					permissionsAsked = false;
					publishStory();		
				}
				else{
					Utils.showToast(this, "Error checking in !");
				}
			}
			else if(!Preferences.getInstance().isLoggedInByFB && Preferences.getInstance().isRegisteredByEmail){
				Utils.showToast(this, "You need to be logged in through Facebook to checkin!");
			}
			else{
				Utils.showToast(this, "Please login to checkin");
			}

			break;

		case R.id.rateButton:

			launchRatingDialogBox();
			break;

		case R.id.noOfReviews:

			// Opens the reviews screen for this salon, keyed by its id.
			Intent reviewsIntent = new Intent(this, Reviews.class);
			reviewsIntent.putExtra("SALON_ID_KEY", salonId);
			startActivity(reviewsIntent);	
			break;

		case R.id.menuImageLayout:


			// Passes the menu URLs and the salon's contact numbers to the full-screen viewer; if
			// saloonContact is missing, the contacts extra is left out and the viewer still
			// starts.
			Intent menuIntent = new Intent(this, FullScreenImage.class);
			menuIntent.putExtra("IMAGE_URLS_KEY", menuImageURLs);
			try {
				menuIntent.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(salonInfo.getJSONArray("saloonContact")));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			startActivity(menuIntent);	
			break;

		case R.id.galleryImageLayout:

			Intent galleryIntent = new Intent(this, FullScreenImage.class);
			// Same hand-off as the menu strip, with the gallery URLs instead.
			galleryIntent.putExtra("IMAGE_URLS_KEY", galleryImageURLs);
			try {
				galleryIntent.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(	salonInfo.getJSONArray("saloonContact")));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			startActivity(galleryIntent);	
			break;
		}
	}

	/**
	 * Builds the install button's handler, which opens the store page for the maps app and then
	 * closes this screen.
	 */
	private DialogInterface.OnClickListener getGoogleMapsListener() {
		//Opens the Play Store page of Google Maps
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {


				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
				startActivity(intent);
				SalonDetail.this.finish();

			}
		};
	}

	/**
	 * Re-reads the favourite state from the database each time the screen returns, so the heart
	 * icon reflects changes made elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();

		DAO dao = new DAO(this);


		if(dao.isSalonFav(salonId)){
			favImage.setBackgroundResource(R.drawable.ic_favoritefill);
			flag = 1;
		}else{
			favImage.setBackgroundResource(R.drawable.ic_favorite);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the Facebook helper so its session tracking follows the activity
		// lifecycle.
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		uiHelper.onDestroy();
		// Stops the minute clock so the handler no longer posts to the destroyed activity's views.
		handler.removeCallbacks(run);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Lets the Facebook helper save its session state along with the activity's state.
		uiHelper.onSaveInstanceState(outState);
	}

}
