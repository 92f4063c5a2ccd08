/*
 * Shows up to the ten most recently viewed salons, newest first, read from a locally persisted
 * ordered map, and gives each row actions for directions, reviews, info, favorites, image
 * galleries and dialing. onResume rebuilds jsonObjectList from storage and attaches a new adapter,
 * whose getView and click listeners read that same activity field by position. A Google Play
 * services client is built in onCreate only when the services check passes, and it connects in
 * onStart. onConnected, the nearby button and onLocationChanged all call getCurrentLocation, which
 * opens the nearby salon list once a nonzero location exists and nearbyClicked is set. A Handler
 * runnable refreshes the clock label once a minute until onDestroy.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evvorix.hooter.dao.DAO;
import com.evvorix.hooter.utils.CircleTransform;
import com.evvorix.hooter.utils.PersistenceLocal;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the bottom buttons, its own Play services connection
 * callback and its own fused location listener, so requested updates arrive at onLocationChanged
 * here.
 */
public class LastView extends Activity implements OnClickListener, ConnectionCallbacks, OnConnectionFailedListener, LocationListener{
	
	private ImageView homeButton;
	private ImageView nearMeButton;
	private ImageView moreButton;
	private ImageView userProfile;
	private PopupWindow popUpWindow;
	private GoogleApiClient mGoogleApiClient;
    private boolean mRequestingLocationUpdates = false;
    private TextView timeHolder;
	private TextView salonLocation;
	private ListView viewsList;
	/**
	 * Snapshot of the stored map's entries in insertion order, so onResume can index them from the
	 * end.
	 */
	private List<Entry<String, String>> entrySet;
	/**
	 * Map read from the file "LastViewsList"; each value is a salon as a JSON string, and
	 * iteration follows insertion order.
	 */
	private LinkedHashMap<String, String> lastViewList;
	/**
	 * Rows currently shown, newest first. The adapter's getView and every row listener read this
	 * field by position, so replacing it in onResume changes what they see.
	 */
	private ArrayList<JSONObject> jsonObjectList;
	/**
	 * Created with the activity on the main thread, so the clock runnable posted to it runs on the
	 * UI thread and may touch timeHolder.
	 */
	private Handler handler = new Handler();
	private ProgressDialog locProgressDialog;
	/**
	 * Set by the nearby button; getCurrentLocation opens the nearby list only while it is true and
	 * clears it once it does.
	 */
	private boolean nearbyClicked = false;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private LastViewListAdapter adapterObj;
    
    /**
     * Request code passed to Utils.checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_view);
		// When the check fails, mGoogleApiClient and mLocationRequest stay null; onStart,
		// getCurrentLocation and onDestroy all test for that.
		if (Utils.checkPlayServices(LastView.this, PLAY_SERVICES_RESOLUTION_REQUEST)) {
            buildGoogleApiClient();
        }
		// Shown by the nearby button and dismissed in both branches of getCurrentLocation;
		// cancelable so the user can back out while waiting for a fix.
		locProgressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
		locProgressDialog.setMessage("Loading...");
		locProgressDialog.setCancelable(true);
		// One PopupWindow is kept and reused; its content is set again each time the more button
		// opens it.
		popUpWindow = new PopupWindow();
		timeHolder = (TextView)findViewById(R.id.timerLabel);
		timeHolder.setTypeface(Typefaces.get(this, "Helvetica-Normal"));
		userProfile = (ImageView)findViewById(R.id.userProfile);
		userProfile.setOnClickListener(this);
		homeButton = (ImageView)findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		moreButton = (ImageView)findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);
		nearMeButton = (ImageView)findViewById(R.id.nearbyButton);
		nearMeButton.setOnClickListener(this);
		viewsList = (ListView)findViewById(R.id.lastViewList);
		// The position indexes jsonObjectList directly because the adapter's count is that list's
		// size; the salon travels as a JSON string with the marker "lastview".
		viewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(LastView.this, SalonDetail.class);
				intent.putExtra("SALON_INFO", jsonObjectList.get(position).toString());
				intent.putExtra("SERVICE_ID", "lastview");
                startActivity(intent);
			}
		});
		salonLocation =(TextView)findViewById(R.id.locationLabel);
		// Reads the location name already held in the Preferences singleton; no load call is made
		// here.
		salonLocation.setText(Preferences.getInstance().locationName);
		// First clock update after 100 ms; from then on the runnable reposts itself.
		handler.postDelayed(run, 100);
	}
	
	/**
	 * OK opens the system location settings screen; Cancel only closes the dialog.
	 */
	private void launchGPSDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please go to settings and enable location services to use this feature.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//Cancelled
			}
		});
		final AlertDialog dialog = builder.create();
		// Window features must be requested before the dialog is shown, which is why this comes
		// before show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Uses the last known fused location, and asks for updates when there is none. It is called on
	 * connect, on the nearby button and on the first update, and only navigates when nearbyClicked is set.
	 */
	private void getCurrentLocation() {
		// getLastLocation is only called on a connected client; a null client (Play services
		// unavailable) or one not yet connected gives a null location and takes the else branch.
		boolean connected = mGoogleApiClient != null && mGoogleApiClient.isConnected();
		mLastLocation = connected ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            // The progress dialog is dismissed whenever any location exists, even when the nearby
            // button was not pressed.
            if(locProgressDialog != null){
        			locProgressDialog.dismiss();
            }
            if(nearbyClicked){
					// Either coordinate being exactly zero counts as no usable fix. For example
					// (12.97, 0.0) does not navigate, and nearbyClicked stays true so a later call
					// can.
					if(latitude != 0 && longitude != 0){
						// Cleared before starting the list so a later onConnected or
						// onLocationChanged call does not open it a second time.
						nearbyClicked = false;
						Intent intent = new Intent(this, SalonList.class);
						// Coordinates travel as strings, e.g. 12.97 becomes "12.97".
						intent.putExtra("SALON_LAT_KEY", Double.toString(latitude));
						intent.putExtra("SALON_LONG_KEY", Double.toString(longitude));
						intent.putExtra("LAUNCH_TYPE", "NEAR_BY");
						startActivity(intent);	
					}
				}
        } else {
            // No location yet: ask for GPS settings if the provider is disabled
        		if(nearbyClicked){
        			// Cleared first so the settings dialog path runs once; the GPS-enabled branch
        			// below sets it back to true.
        			nearbyClicked = false;
	        		if(locProgressDialog != null){
	    				locProgressDialog.dismiss();
	    			}
	        		LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	            // With GPS on but no fix yet, nearbyClicked is set again and updates are asked for,
	            // so a later getCurrentLocation can complete the navigation. With GPS off, the user
	            // is sent to the settings dialog instead.
	            if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	                nearbyClicked = true;
	                // When the client is not connected, no updates are requested, but
	                // nearbyClicked stays true, so the getCurrentLocation call from onConnected
	                // can still finish the navigation.
	                if (connected)
	                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	            }else{
	            		launchGPSDialog();
	            } 
        		} 
        }

	}
	
    /**
     * Registers this activity for connection callbacks and failures. The LocationRequest uses the
     * library defaults, since no interval or priority is set here.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mLocationRequest = LocationRequest.create();
    }
	
	@Override
	public void onContentChanged() {
	    super.onContentChanged();
	    ListView list = (ListView)findViewById(R.id.lastViewList);
	    View empty = findViewById(R.id.emptyView);
	    list.setEmptyView(empty);
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
	 * calls and typeface setup.
	 */
	static class Holder{
    	TextView name;
    	TextView address;
    	TextView reviewCount;
    	Button direction;
    	TextView services;
    	ImageView favImage;
    	ImageView genderMaleIcon;
    	ImageView genderFemaleIcon;
    	RatingBar rating;
    	LayerDrawable rateColor;
    	Button salonMenu;
    	Button salonPhoto;
    	ImageView salonInfo;
    	Button call;
    }

	/**
	 * The count comes from the list passed to the constructor, while getView reads the activity's
	 * jsonObjectList. Both are the same object when the adapter is built in onResume.
	 */
	private class LastViewListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<JSONObject> lastViewsList;
        
        public  LastViewListAdapter(Context context, ArrayList<JSONObject> jsonObjectList) {
            this.context = context;
            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lastViewsList = jsonObjectList;
        }

        public int getCount()
        {
        	return lastViewsList.size();
        }

        /**
         * getItem and getItemId return fixed values; the item click handler indexes jsonObjectList
         * by position instead.
         */
        public Object getItem(int position) {return null;}

        public long getItemId(int position) { return 0;}

        public View getView(final int position, View convertView, ViewGroup parent)
        {
	        	final Holder holder;
	        	// A row is inflated and its typefaces set only when no recycled view is offered;
	        	// otherwise the Holder is taken from the tag.
	        	if(convertView==null){
	        		holder = new Holder(); 
	        		convertView = inflater.inflate(R.layout.last_view_list_item, null);
	        		holder.name = (TextView)convertView.findViewById(R.id.salonName);
	        		holder.name.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
	        		holder.address = (TextView)convertView.findViewById(R.id.salonAddress);
	        		holder.address.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
	        		holder.reviewCount = (TextView)convertView.findViewById(R.id.noOfReviews);
	        		holder.reviewCount.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
	        		holder.direction = (Button)convertView.findViewById(R.id.directnButton);
	        		holder.direction.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
	        		holder.services = (TextView)convertView.findViewById(R.id.salonServices);
	        		holder.services.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
	        		holder.favImage = (ImageView)convertView.findViewById(R.id.salonFavoriteIcon);
	        		holder.genderMaleIcon = (ImageView)convertView.findViewById(R.id.genderMaleIcon);
	        		holder.genderFemaleIcon = (ImageView)convertView.findViewById(R.id.genderFemaleIcon);
	        		holder.rating = (RatingBar)convertView.findViewById(R.id.salonRating);
	        		// The RatingBar's progress drawable is a layer list, and the code tints its
	        		// layer at index 2 gold on each bind.
	        		holder.rateColor = (LayerDrawable)holder.rating.getProgressDrawable();
	        		holder.salonMenu = (Button)convertView.findViewById(R.id.salonMenuGallery);
	        		holder.salonMenu.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
	        		holder.salonPhoto = (Button)convertView.findViewById(R.id.salonPhotoGallery);
	        		holder.salonPhoto.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
	        		holder.salonInfo = (ImageView)convertView.findViewById(R.id.salonInfoIcon);
	        		holder.call = (Button)convertView.findViewById(R.id.callSalon);
	        		holder.call.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
		        	convertView.setTag(holder);
	        	}else{
	        		holder=(Holder)convertView.getTag();
	        	}
		        try {
		        		// Both icons are reset to visible because a recycled row keeps the
		        		// previous salon's visibility. "F" hides the male icon, "M" hides the
		        		// female icon, and any other value keeps both. A missing key throws, and
		        		// the rest of the binding is skipped by the outer catch.
		        		holder.genderMaleIcon.setVisibility(View.VISIBLE);
		        		holder.genderFemaleIcon.setVisibility(View.VISIBLE);
		        		if(jsonObjectList.get(position).getString("gender").equals("F")){
		        			holder.genderMaleIcon.setVisibility(View.GONE);
		        			holder.genderFemaleIcon.setVisibility(View.VISIBLE);
		        		}else if(jsonObjectList.get(position).getString("gender").equals("M")){
		        			holder.genderFemaleIcon.setVisibility(View.GONE);
		        			holder.genderMaleIcon.setVisibility(View.VISIBLE);
		        		}else if(jsonObjectList.get(position).getString("gender").equals("U")){
		        			holder.genderFemaleIcon.setVisibility(View.VISIBLE);
		        			holder.genderMaleIcon.setVisibility(View.VISIBLE);
		        		}
		        		holder.name.setText(jsonObjectList.get(position).getString("saloonName"));
		        		holder.address.setText(jsonObjectList.get(position).getString("saloonAddress"));
		        		// getString also returns numeric values as text, so a count of 12 shows
		        		// "12 reviews" and a distance of 3.4 shows "3.4 km".
		        		holder.reviewCount.setText(jsonObjectList.get(position).getString("sallonReviewCount")+" reviews");
		        		holder.direction.setText(jsonObjectList.get(position).getString("saloonDstfrmCurrLocation")+" km");
		        		holder.services.setText(jsonObjectList.get(position).getString("saloonServices"));
		        		holder.rateColor.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);
		        		// A rating that is not numeric shows no stars.
		        		holder.rating.setRating((float) jsonObjectList.get(position).optDouble("saloonRating", 0));
		        		// Listeners are set again on every bind and capture the final position, so
		        		// a recycled row acts on the salon it now shows.
		        		holder.direction.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								 // With no network only a toast is shown; the else-if checks
								 // availability a second time before going on.
								 if (!Utils.isNetworkAvailable(LastView.this)) {
							            Utils.showToast(LastView.this, "Unable to fetch data, kindly enable internet settings!");
							        } else if (Utils.isNetworkAvailable(LastView.this))  {
							        	if (Utils.isGoogleMapsInstalled(LastView.this)) {
											try{
												Intent directionsIntent;
												// The destination is built as "lat,long" from the
												// salon's stored strings and opened as a view
												// intent.
												directionsIntent =  new Intent(android.content.Intent.ACTION_VIEW, 
															Uri.parse("http://maps.google.com/maps?daddr=" +jsonObjectList.get(position).getString("saloonLat")+","+jsonObjectList.get(position).getString("saloonLong")));
												startActivity(directionsIntent);
											}catch(JSONException e){
												e.printStackTrace();
											}
							        	}else{
							        		// The Install button opens the Maps store listing
							        		// through getGoogleMapsListener, which also finishes
							        		// this activity.
							        		AlertDialog.Builder builder = new AlertDialog.Builder(LastView.this);
											builder.setMessage("Install Google Maps");
											builder.setCancelable(true);
											builder.setPositiveButton("Install", getGoogleMapsListener());
											final AlertDialog dialog = builder.create();
											dialog.show();
							        	}
							        }
								
							}
						});
		        		holder.reviewCount.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							    Intent reviewsIntent = new Intent(LastView.this, Reviews.class);
								// If saloonId is missing, the exception is logged and Reviews
								// still starts, but without the salon id extra.
								try {
									reviewsIntent.putExtra("SALON_ID_KEY", jsonObjectList.get(position).getString("saloonId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							    startActivity(reviewsIntent);
							}
						});
		        		holder.salonInfo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// context is the activity passed in onResume. A missing saloonInfo
								// leaves the dialog with no message.
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								try {
									builder.setMessage(jsonObjectList.get(position).getString("saloonInfo"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								builder.setCancelable(true);
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								                dialog.cancel();
								           }
								       });
								AlertDialog alert = builder.create();
								alert.show();
							}
						});
		        		// A DAO is created on each bind so the heart icon follows the stored
		        		// favorite state every time the row is drawn.
		        		DAO dao = new DAO(LastView.this);
		        		if(dao.isSalonFav(jsonObjectList.get(position).getString("saloonId"))){
		        			holder.favImage.setBackgroundResource(R.drawable.ic_favoritefill);
		        		}else{
		        			holder.favImage.setBackgroundResource(R.drawable.ic_favorite);
		        		}
		        		holder.favImage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Preferences are reloaded so a login made on another screen is
								// seen; with neither Facebook login nor email registration, only a
								// toast is shown.
								Preferences.getInstance().load(LastView.this);
							    if(!Preferences.getInstance().isLoggedInByFB && !Preferences.getInstance().isRegisteredByEmail){
							    	Utils.showToast(LastView.this, "Please login to use this feature");
							    }else {
									try {
										DAO dao = new DAO(LastView.this);
										// Toggles the stored state: an existing favorite is
										// deleted, otherwise the salon id is added along with the
										// row's full JSON string.
										if(dao.isSalonFav(jsonObjectList.get(position).getString("saloonId"))){
											dao.deleteSalonFav(jsonObjectList.get(position).getString("saloonId"));
											holder.favImage.setBackgroundResource(R.drawable.ic_favorite);
											Utils.showToast(LastView.this, "Removed from favorites");
										}else{			
											holder.favImage.setBackgroundResource(R.drawable.ic_favoritefill);
											dao.addToFav(jsonObjectList.get(position).getString("saloonId"), jsonObjectList.get(position).toString());
											Utils.showToast(LastView.this, "Added to favorites");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
							    }
							}
						});
		        		holder.salonMenu.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									// The menu button reads clubImages and the photo button reads
									// menuImages. An empty array shows a toast. A missing
									// clubImages or saloonContact key throws before startActivity,
									// so nothing opens.
									if(Utils.convertJSONArrayToStringArray(jsonObjectList.get(position).getJSONArray("clubImages")).length == 0){
										Utils.showToast(LastView.this, "No images found!");
									}else{
										Intent menuIntent = new Intent(LastView.this, FullScreenImage.class);
										menuIntent.putExtra("IMAGE_URLS_KEY", Utils.convertJSONArrayToStringArray(jsonObjectList.get(position).getJSONArray("clubImages")));
										menuIntent.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(jsonObjectList.get(position).getJSONArray("saloonContact")));
										startActivity(menuIntent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
		        		holder.salonPhoto.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									if(Utils.convertJSONArrayToStringArray(jsonObjectList.get(position).getJSONArray("menuImages")).length == 0){
										Utils.showToast(LastView.this, "No images found!");
									}else{
										Intent galleryIntent = new Intent(LastView.this, FullScreenImage.class);
										galleryIntent.putExtra("IMAGE_URLS_KEY", Utils.convertJSONArrayToStringArray(jsonObjectList.get(position).getJSONArray("menuImages")));
										galleryIntent.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(jsonObjectList.get(position).getJSONArray("saloonContact")));
										startActivity(galleryIntent);
									}	
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
		        		holder.call.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try{
									// Zero contacts shows a toast and one contact dials it
									// directly. Two or three contacts open a chooser dialog;
									// ACTION_DIAL only fills in the dialer and does not place the
									// call. Counts above three match no case, so the dialog shows
									// its layout without filled numbers.
									if(jsonObjectList.get(position).getJSONArray("saloonContact").length()== 0){
										Utils.showToast(LastView.this, "No contact number(s) found!");
									}else if(jsonObjectList.get(position).getJSONArray("saloonContact").length()==1){
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+jsonObjectList.get(position).getJSONArray("saloonContact").getString(0)));
										startActivity(intent);
									}else{
										final Dialog dialog = new Dialog(LastView.this);
							            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							            dialog.setContentView(R.layout.call_alert_dialog);
							            // The decor background is made transparent so only the
							            // layout's own drawn background shows.
							            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
								        Button cancelButton = (Button)dialog.findViewById(R.id.cancelCallDialog);
								        cancelButton.setOnClickListener(new Button.OnClickListener() {
								          @Override
								          public void onClick(View v) {
								            dialog.dismiss();
								          }
								        });
								        cancelButton.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
								        switch (jsonObjectList.get(position).getJSONArray("saloonContact").length()) {
								        	case 2:
								        		// With two numbers, the third row is hidden and only
								        		// the first two rows get text and dial handlers.
								        		dialog.findViewById(R.id.phoneLayout3).setVisibility(View.GONE);
								        		((TextView)dialog.findViewById(R.id.phoneNumber1))
								        			.setText(jsonObjectList.get(position).getJSONArray("saloonContact").getString(0));
								        		((TextView)dialog.findViewById(R.id.phoneNumber1))
							        				.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
								        		((TextView)dialog.findViewById(R.id.phoneNumber2))
							        				.setText(jsonObjectList.get(position).getJSONArray("saloonContact").getString(1));
								        		((TextView)dialog.findViewById(R.id.phoneNumber2))
								        			.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
									        	((ImageView)dialog.findViewById(R.id.dialNumber1)).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														try{
															Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+jsonObjectList.get(position).getJSONArray("saloonContact").getString(0)));
												        	 startActivity(intent);	
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									        	((ImageView)dialog.findViewById(R.id.dialNumber2)).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														try{
															Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+jsonObjectList.get(position).getJSONArray("saloonContact").getString(1)));
												        	startActivity(intent);	
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									        	break;
								        	// With three numbers, all three rows are filled and
								        	// each dial icon dials its own index.
								        	case 3:
								        		((TextView)dialog.findViewById(R.id.phoneNumber1))
							        				.setText(jsonObjectList.get(position).getJSONArray("saloonContact").getString(0));
								        		((TextView)dialog.findViewById(R.id.phoneNumber1))
								        			.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
								        		((TextView)dialog.findViewById(R.id.phoneNumber2))
							        				.setText(jsonObjectList.get(position).getJSONArray("saloonContact").getString(1));
								        		((TextView)dialog.findViewById(R.id.phoneNumber2))
								        			.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
								        		((TextView)dialog.findViewById(R.id.phoneNumber3))
							        				.setText(jsonObjectList.get(position).getJSONArray("saloonContact").getString(2));
								        		((TextView)dialog.findViewById(R.id.phoneNumber3))
								        			.setTypeface(Typefaces.get(LastView.this, "Helvetica-Normal"));
									        	((ImageView)dialog.findViewById(R.id.dialNumber1)).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														try{
															Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+jsonObjectList.get(position).getJSONArray("saloonContact").getString(0)));
												        	 startActivity(intent);	
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									        	((ImageView)dialog.findViewById(R.id.dialNumber2)).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														try{
															Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+jsonObjectList.get(position).getJSONArray("saloonContact").getString(1)));
												        	startActivity(intent);	
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									        	((ImageView)dialog.findViewById(R.id.dialNumber3)).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														try{
															Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+jsonObjectList.get(position).getJSONArray("saloonContact").getString(2)));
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
								} catch(JSONException e){
									e.printStackTrace();
								}
							}
						});
		        	} catch (JSONException e) {
						e.printStackTrace();
					}
        	// Returned even when a JSONException stopped binding partway, so the row may show only
        	// some of its fields.
        	return convertView;
        }
     }
    
    /**
     * Formats the current time as "hh:mm aa" in the US locale, then lowercases it, e.g. 15:05
     * becomes "03:05 pm".
     */
    private Runnable run = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.US);
			timeHolder.setText(formatter.format(new Date()).toLowerCase(Locale.US));
			// Self-rescheduling keeps the label updated once a minute until onDestroy removes it.
			handler.postDelayed(this, 60000);
		}
	};

	@Override
	protected void onResume() {
		// A Facebook login without email registration loads the user's remote picture. Every other
		// state loads the bundled picture, cropped to a circle in both cases.
		if(Preferences.getInstance().isLoggedInByFB && !Preferences.getInstance().isRegisteredByEmail){
        		Picasso.with(this).load(Preferences.getInstance().userImageURL).transform(new CircleTransform()).placeholder(R.drawable.icon_person).into(userProfile);
        }else{
            	Picasso.with(this).load(R.drawable.ic_foot_profilepic).transform(new CircleTransform()).placeholder(R.drawable.icon_person).into(userProfile);
        }
		// Rebuilt on each resume, so salons viewed on another screen appear when the user returns.
		jsonObjectList = new ArrayList<JSONObject>();
		// Returns null when nothing has been stored; in that case no adapter is built here.
		lastViewList = (LinkedHashMap<String, String>)PersistenceLocal.readObjectFromFile(LastView.this, "LastViewsList");
		if(lastViewList != null){
			entrySet = new ArrayList<Map.Entry<String, String>>(lastViewList.entrySet());
			// counter starts at the newest (last inserted) entry and index caps the count at ten.
			// For example, 14 entries read counter 13 down to 4, and 3 entries read 2, 1, 0, so
			// the list is newest first.
			int counter = entrySet.size()-1;
			int index;
			if(entrySet.size() <= 10){
				index = entrySet.size();
			}else{
				index = 10;
			}
			for(int i=index-1; i>=0; i--){
				try {
					jsonObjectList.add(new JSONObject(entrySet.get(counter).getValue()));
					counter--;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A new adapter is attached on every resume, over the freshly built list.
			adapterObj = new LastViewListAdapter(LastView.this, jsonObjectList);
			viewsList.setAdapter(adapterObj);
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_last_view, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.homeButton:
				Intent homeIntent = new Intent(this, Home.class);
				// CLEAR_TOP returns to an existing Home instance and removes the activities above
				// it.
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(homeIntent);
				break;
			case R.id.nearbyButton:
				// The flag is set before getCurrentLocation so that call knows to navigate; if the
				// client is not connected yet, onConnected completes the navigation later.
				nearbyClicked=true;
				locProgressDialog.show();
				getCurrentLocation();
				break;
			case R.id.moreButton:
				// The more button toggles the popup: a second tap dismisses it.
				if(popUpWindow.isShowing() ){
					popUpWindow.dismiss();	
				}else{
					try{
						LinearLayout viewGroup = (LinearLayout) findViewById(R.id.pop_element);
			    			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
			    			View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
						popUpWindow.setContentView(layout);
						// 180 is scaled by the display's scaledDensity, e.g. 2.0 gives a width of
						// 360 pixels.
						popUpWindow.setWidth((int) (180*getResources().getDisplayMetrics().scaledDensity));
						popUpWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						popUpWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
						// Focusable plus outside touchable lets a touch outside the popup or the
						// back key dismiss it.
						popUpWindow.setFocusable(true);
						popUpWindow.setOutsideTouchable(true);
						popUpWindow.showAsDropDown (moreButton);
						// Item positions 0, 1 and 2 map to the About screen, the email chooser and
						// the store page in the switch below.
						String[] popUpcontent = {"ABOUT US", "CONTACT US", "RATE US"};
		            	ListView lv_popup=(ListView)layout.findViewById(R.id.popUpList);
		            	lv_popup.setAdapter(new ArrayAdapter<String> (this, R.layout.pop_item, R.id.pop_item,popUpcontent));  
		            	lv_popup.setOnItemClickListener(new OnItemClickListener(){
		            		@Override
		            		public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
		            			if(popUpWindow!=null && popUpWindow.isShowing()){
		            				popUpWindow.dismiss();
		            			}
		            			switch(position){
		            			case 0:
		            				Intent intent = new Intent(LastView.this, About.class);
		            				startActivity(intent);
		            				break;
		            			case 1:
		            				// The message/rfc822 type sent through a chooser offers only
		            				// apps that handle email.
		            				Intent email = new Intent(Intent.ACTION_SEND);
		            				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"office@company.example"});
		            				email.putExtra(Intent.EXTRA_SUBJECT, "Customer Care - Hooter");
		            				email.putExtra(Intent.EXTRA_TEXT   , "");
		            				email.setType("message/rfc822");
		            				startActivity(Intent.createChooser(email, "Write to us with your issue!"));
		            				break;
		            			case 2:
		            				// Opens this app's store listing; ActivityNotFoundException is
		            				// caught when no app handles market URIs.
		            				Uri uri = Uri.parse("market://details?id=com.evvorix.hooter");
		            				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		            				try {  
		            				    startActivity(goToMarket); 
		            				} catch (ActivityNotFoundException e) {  
		            					Utils.showToast(LastView.this, "Couldn't launch the market");
		            				}
		            			}
		            		}
		            	}); 
					}catch(Exception e){e.printStackTrace();}
				}
				break;
			case R.id.userProfile:
				// Reloads preferences before deciding: a user who is not signed in goes to SignUp,
				// everyone else to UserProfile.
				Preferences.getInstance().load(this);
				if(!Preferences.getInstance().isLoggedInByFB && !Preferences.getInstance().isRegisteredByEmail){
					Intent intent = new Intent(this, SignUp.class);
					startActivity(intent);
				}else{
					Intent profileIntent = new Intent(this, UserProfile.class);
					startActivity(profileIntent);
				}
				break;
		}
	}
	private DialogInterface.OnClickListener getGoogleMapsListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store listing for Google Maps, then closes this screen.
				Intent intent = new Intent(Intent.ACTION_VIEW ,Uri.parse("market://details?id=com.google.android.apps.maps"));
				startActivity(intent);
				finish();
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		// The base call finishes the activity first; the popup is then dismissed if it is still
		// showing.
		super.onBackPressed();
		if(popUpWindow.isShowing () ){
			popUpWindow.dismiss();	
		}
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only the error code is logged; no resolution is attempted, so location stays
		// unavailable.
		Log.i("LastView", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());		
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Reads the location as soon as the client connects; it navigates only if the nearby
		// button was pressed first.
		getCurrentLocation();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are removed on the first fix, making the request one-shot, and then the last
		// location is read again.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		getCurrentLocation();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects the same client after a suspension.
		mGoogleApiClient.connect();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Connects only when the client was built in onCreate.
		if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling clock runnable and removes location updates if the client is
		// still connected.
		handler.removeCallbacks(run);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}
}
