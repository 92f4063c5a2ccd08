/*
 * Shows the signed-in user's profile: a header with picture, name and email from stored
 * preferences, a clock label refreshed every minute, a logout button, and a four-page pager of
 * list tabs. Each page is a MyProfileFragment whose section number chooses its content. Sections 0
 * and 2 show reviews and favourite stylists from profile JSON, first from the Volley cache and
 * then from a fresh server response. Section 1 shows favourite salons from a local DAO, and
 * section 3 shows a check-in object read from a file. Flags that other screens set in Preferences
 * (isFavChanged, isUserReviewChanged) are checked on page changes and on resume to refresh the
 * visible page, then cleared and saved. Facebook session state is tracked through a
 * UiLifecycleHelper that receives each activity lifecycle callback forwarded from here.
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.evvorix.hooter.dao.DAO;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.CircleTransform;
import com.evvorix.hooter.utils.PersistenceLocal;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;
import com.evvorix.hooter.vo.CheckInVO;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends FragmentActivity {
	
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	
	/**Clock label, refreshed every minute**/
	private TextView timeHolder;
	
	/**
	 * Non-cancelable dialog shown during a Facebook logout; it is created in onCreate before the
	 * logout button can be pressed.
	 */
	private ProgressDialog mLogoutProgressDialog;
	
	private Button logoutButton;
	
	private ImageView userImageView;
	
	private TextView userNameLabel, userEmailLabel;
	
	/**
	 * Integer variable holding current page to resume
	 */
	private int currentPage = 0;
	
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it can
	 * update views.
	 */
	private Handler handler=new Handler();
	
	/**
	 * Re-posts itself 60000 ms after each run, so the label updates once a minute until onDestroy
	 * removes it. timeHolder must be assigned before the first run, which onCreate ensures by
	 * posting only after findViewById.
	 */
	private Runnable run=new Runnable() {
		public void run() {
			// "hh:mm aa" gives 12-hour time with an AM/PM marker, so 3:05 in the afternoon formats
			// as "03:05 PM" and is then lowercased to "03:05 pm".
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			String currentDateandTime = sdf.format(new Date());
			timeHolder.setText(currentDateandTime.toLowerCase(Locale.US));
			handler.postDelayed(this, 60000);
		}
	};
	
	/*
	 * Facebook integration
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Session this activity tracks; isSessionChanged compares it with the sessions that callbacks
	 * report.
	 */
	private Session currentSession;
	/**
	 * Every session state change reported by the Facebook SDK is routed to onSessionStateChange.
	 */
	private Session.StatusCallback callback =
	    new Session.StatusCallback() {
	    @Override
	    public void call(final Session session,
			    		final SessionState state, final Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * Creating a session for FB if the current session is null or closed
		 */
		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper receives onCreate first; the later lifecycle methods forward onResume,
		// onPause, onActivityResult, onSaveInstanceState and onDestroy to it.
		uiHelper.onCreate(savedInstanceState);
		
		// currentSession is an instance field, so on a freshly created activity it is null here; a
		// new session is built and registered as the process-wide active session.
		if (currentSession == null || currentSession.getState().isClosed()) {
			Session session = new Session.Builder(this).setApplicationId(null).build();
			Session.setActiveSession(session);
			currentSession = session;
		}
		
		setContentView(R.layout.activity_user_profile);

		// Preferences is a singleton; load refreshes its fields from storage before the header
		// below reads them.
		Preferences prefs = Preferences.getInstance();
		prefs.load(this);
		
		mLogoutProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		mLogoutProgressDialog.setMessage("Logging Out...");
		mLogoutProgressDialog.setCancelable(false);

		logoutButton = (Button)findViewById(R.id.logOutButton);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Preferences prefs = Preferences.getInstance();
				prefs.load(UserProfile.this);
				// There are two logout paths. Facebook users have their session closed and token
				// cleared first, while others only have their flags reset. Both paths set
				// isSignUpScreenSkipped to true and finish the activity.
				if (prefs.isLoggedInByFB) {
					mLogoutProgressDialog.show();
					// With no tracked session, the flags stay as they are and the activity stays
					// open; only the active session is cleared below.
					if (currentSession != null) {
						currentSession.closeAndClearTokenInformation();
						Log.i("FB", "Logged out");
						
						// The singleton is reloaded before editing, so save writes the currently
						// stored values plus these four flag changes.
						prefs = Preferences.getInstance();
						prefs.load(UserProfile.this);
						prefs.isLoggedInByFB = false;
						prefs.isRegisteredByEmail = false;
						prefs.isEmailVerified = false;
						prefs.isSignUpScreenSkipped = true;
						prefs.save(UserProfile.this);
						
						mLogoutProgressDialog.dismiss();
						Utils.showToast(UserProfile.this, "You are logged out");
						
						finish();
					}
					// Clears the global active session so later screens do not pick up the closed
					// one.
					Session.setActiveSession(null);
				} else {
					prefs = Preferences.getInstance();
					prefs.load(UserProfile.this);
					prefs.isRegisteredByEmail = false;
					prefs.isLoggedInByFB = false;
					prefs.isEmailVerified = false;
					prefs.isSignUpScreenSkipped = true;
					prefs.save(UserProfile.this);
					
					// The dialog was not shown on this path, so dismiss has nothing visible to
					// close.
					mLogoutProgressDialog.dismiss();
					Utils.showToast(UserProfile.this, "You are logged out");
					
					finish();
				}
			}
		
		});
		
		
		/*
		 * Logged in user info
		 */
		userImageView = (ImageView)findViewById(R.id.userImageLabel);
		userNameLabel = (TextView)findViewById(R.id.userNameLabel);
		userNameLabel.setTypeface(Typefaces.get(this, "Helvetica-Normal"));
		
		userEmailLabel = (TextView)findViewById(R.id.userEmailLabel);
		userEmailLabel.setTypeface(Typefaces.get(this, "Helvetica-Normal"));
		
		// The picture is loaded only for Facebook logins with a non-empty URL. Picasso shows the
		// default profile drawable while loading and on failure, and CircleTransform shapes the
		// result.
		if(prefs.isLoggedInByFB && !prefs.userImageURL.equals("")) {
			Picasso.with(this)
		    .load(prefs.userImageURL)
		    .error(R.drawable.ic_profilepage_pic)
		    .placeholder(R.drawable.ic_profilepage_pic)
		    .transform(new CircleTransform())
		    .into(userImageView);
		}
		userNameLabel.setText(prefs.userName);
		userEmailLabel.setText(prefs.userEmail);

		// Create the adapter that will return a fragment for each of the four
		// sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mSectionsPagerAdapter.notifyDataSetChanged();

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.myProfilePager);
		// Pages are created lazily by SectionsPagerAdapter.getItem, each with its position as the
		// section number.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		// On each page switch the index is recorded for onResumeFragments, and a pending
		// favourites change reloads the salon list.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				Preferences prefs = Preferences.getInstance();
				prefs.load(UserProfile.this);
				if(prefs.isFavChanged) {
					FragmentManager fm = getSupportFragmentManager();
					// FragmentPagerAdapter tags its fragments "android:switcher:<pager
					// id>:<position>", so this finds the fragment already made for the current
					// page, or null if none exists yet.
					Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.myProfilePager + ":" + mViewPager.getCurrentItem());
					// Only page 1 lists favourite salons. On any other page the flag is still
					// cleared below, with no refresh.
					if(mViewPager.getCurrentItem() == 1 && fragment != null) {
						((MyProfileFragment)fragment).getFavSalons();
					}
					prefs.isFavChanged = false;
					prefs.save(UserProfile.this);
				}
			}
		});
		
		timeHolder = (TextView)findViewById(R.id.timerLabel);
		timeHolder.setTypeface(Typefaces.get(this, "Helvetica-Normal"));
		
		// The first tick comes after 100 ms so the clock fills quickly; later ticks are scheduled
		// by the runnable itself.
		handler.postDelayed(run, 100);
		
	}

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_user_profile, menu);
		return true;
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
	
	/**
	 * Fragment showing one of the profile tabs: reviews, favourite salons,
	 * favourite stylists or check-in.
	 */
	public static class MyProfileFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		
		/**
		 * The public empty constructor lets the framework re-create the fragment; its content is
		 * chosen only by the ARG_SECTION_NUMBER argument.
		 */
		public MyProfileFragment(){}
		
		private MyCheckinAdapter checkinAdapter;
		
		MyFavoriteStylistAdapter stylistAdapter;
		
		private MyFavoriteSalonAdapter favoriteAdapter;
		
		MyReviewsAdapter reviewAdapter;
		
		/**
		 * Filled by getFavSalons from the DAO.
		 */
		List<String> salonFavoritesList = null;
		
		/**
		 * Host activity captured in onAttach. It serves as the Context for the DAO, Volley,
		 * adapters and toasts, so it must be set before any loader runs.
		 */
		FragmentActivity instance;
		
		/**
		 * Latest profile JSON, taken from the Volley cache or a fresh response; initData builds
		 * the review and stylist adapters from it.
		 */
		JSONObject userProfileObj;
		
		CheckInVO checkinVO;
		
		/*
		 * Overridden onAttach method
		 */
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			instance = (FragmentActivity) activity;
		}
		
		/**
		 * The page's single list. onCreateView assigns it, and each loader swaps in its own
		 * adapter.
		 */
		ListView listView;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// ListView shows the empty view whenever no adapter is set or the adapter reports no
			// rows.
			View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
			listView = (ListView)rootView.findViewById(R.id.dataList);
			View emptyView = rootView.findViewById(R.id.empty);
			listView.setEmptyView(emptyView);
			// Sections 0 and 2 show cached data at once via initData and then request fresh data;
			// the response calls initData again, and each section attaches only its own adapter.
			// Section 1 reads the DAO and section 3 reads the stored check-in.
			switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
			case 0:
				initData();
				getUserProfileData();
				break;
			case 1:
				getFavSalons();
				break;
			case 2:
				initData();
				getUserProfileData();
				break;
			case 3:
				setCheckinInfo();
				break;
			default:
				break;
			}
			
			setHasOptionsMenu(true);
			
			return rootView;
		}
		
		/**
		 * Public so the activity can reload page 1 after favourites change; each call builds a new
		 * adapter. The adapter gets the result of a second getFavSalonList call, not
		 * salonFavoritesList.
		 */
		public void getFavSalons(){
			DAO dao = new DAO(instance);
			salonFavoritesList = dao.getFavSalonList();
			favoriteAdapter = new MyFavoriteSalonAdapter(instance, dao.getFavSalonList());
			listView.setAdapter(favoriteAdapter);
			favoriteAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					printDebugMarker();
				}
			});
		}
		
		final void printDebugMarker() {
			System.out.println("abc");
		}
		
		public void setCheckinInfo() {
			// Reads the object stored under "CheckInData". When it is null, the list keeps
			// whatever adapter it had, which is none on first creation, so the empty view shows.
			checkinVO = (CheckInVO) PersistenceLocal.readObjectFromFile(instance, "CheckInData");
			if(checkinVO != null) {
				checkinAdapter = new MyCheckinAdapter(instance, checkinVO);
				listView.setAdapter(checkinAdapter);
				checkinAdapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					printDebugMarker();
				}
			});
		}
		
		/**
		 * Renders the profile response that getUserProfileData stored in the Volley cache, with no
		 * network call. With no cache entry, userProfileObj becomes null and nothing is attached.
		 * If the cached bytes fail to parse, the exception is logged and userProfileObj keeps its
		 * previous value.
		 */
		public void initData() {
			RequestQueue requestQueue = VolleySingleton.getInstance(instance).getRequestQueue();

			Cache cache = requestQueue.getCache(); 
			Cache.Entry entry;
			try {
				// The key is the full request URL, the same string onResponse uses when it puts
				// the entry.
				entry = cache.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.GET_MY_PROFILE_SUB_URL);
				if(entry == null){
					userProfileObj = null;
				} else {
					userProfileObj = new JSONObject(new String(entry.data)); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(userProfileObj != null) {
				try {
					// getJSONArray throws JSONException when the key is missing or not an array,
					// and the single catch then skips both blocks; so a missing "myRatedSaloons"
					// also stops the stylist adapter from being built.
					if(userProfileObj.getJSONArray("myRatedSaloons") != null && 
							userProfileObj.getJSONArray("myRatedSaloons").length() >= 0) {
						reviewAdapter = new MyReviewsAdapter(instance, userProfileObj.getJSONArray("myRatedSaloons"));
						// Both adapters are built on every call, but each is attached only to the
						// fragment whose section matches it.
						if(getArguments().getInt(ARG_SECTION_NUMBER) == 0){
							listView.setAdapter(reviewAdapter);
							reviewAdapter.notifyDataSetChanged();
						}
					}
					if(userProfileObj.getJSONArray("fabStylist") != null && 
							userProfileObj.getJSONArray("fabStylist").length() >= 0) {
						stylistAdapter = new MyFavoriteStylistAdapter(instance, userProfileObj.getJSONArray("fabStylist"));
						if(getArguments().getInt(ARG_SECTION_NUMBER) == 2){
							listView.setAdapter(stylistAdapter);
							stylistAdapter.notifyDataSetChanged();
							listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									printDebugMarker();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Posts to the profile URL. On success it parses the body, caches the raw string under the
		 * key initData reads, and calls initData to render it.
		 */
		protected void getUserProfileData(){
			RequestQueue requestQueue = VolleySingleton.getInstance(instance).getRequestQueue();
			String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.GET_MY_PROFILE_SUB_URL;
			StringRequest requestObject = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						userProfileObj = new JSONObject(response);
						if(userProfileObj != null){
							Cache.Entry entry = new Cache.Entry();
							// getBytes and the new String call in initData both use the platform
							// default charset, so the cached text decodes back to the same
							// characters.
							entry.data = response.getBytes();
							VolleySingleton.getInstance(instance).getRequestQueue().getCache().put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.GET_MY_PROFILE_SUB_URL, entry);
							initData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new com.android.volley.Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {	
					NetworkResponse errorResponse = error.networkResponse;
					// Timeouts and connection failures carry no networkResponse, so they end here
					// with no message to the user.
					if ((error instanceof ServerError || error instanceof AuthFailureError) && errorResponse != null) {
						// Status 401 asks the user to log in; any other server or auth status gets
						// the generic message.
						if(errorResponse.statusCode == 401) {
							Utils.showToast(instance, "Please login to continue...");
						} else {
							Utils.showToast(instance, "Sorry! Some technical difficulty, please try later!");
						}
					}
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					Preferences prefs = Preferences.getInstance();
					prefs.load(instance);
					// The header value is " NoAuth " followed by the stored user id, read from
					// Preferences when the request is sent.
					headers.put("Authorization", " NoAuth "+ prefs.userId);
					return headers;
				}
			};
			// 25000 ms initial timeout, one retry, and the default backoff multiplier, which
			// Volley applies to lengthen the timeout for the retry.
			requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
					1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Offline users get a toast instead of a queued request.
			if(Utils.isNetworkAvailable(instance))
				requestQueue.add(requestObject);
			else
				Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
		}
	
		/**
		 * Custom adapter for user check-in tab 
		 */
		private class MyCheckinAdapter extends BaseAdapter {
			private Context context;
			/**
			 * Reparsed from checkIn.getSalonInfo on every getView call.
			 */
			private JSONObject salonObj;
			private CheckInVO checkIn;
			
			private LayoutInflater inflater;
			
			public MyCheckinAdapter(Context context, CheckInVO checkinVO){
				this.context = context;
				this.checkIn = checkinVO;
				inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public int getCount() {
				// Only one stored check-in exists, so the list always has exactly one row.
				return 1;
			}

			@Override
			public Object getItem(int arg0) {
				return arg0;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// View-holder pattern: a new row inflates the layout and caches its child views in
				// the tag, and recycled rows reuse those cached views.
				CheckinHolder holder = null;
				if (convertView == null) {
					holder = new CheckinHolder();
					convertView = inflater.inflate(R.layout.user_checkin_item, null);

					holder.checkinSalonName= (TextView) convertView.findViewById(R.id.checkinSalonName);
					holder.checkinSalonName.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.checkinSalonAdd = (TextView) convertView.findViewById(R.id.checkinSalonAddress);
					holder.checkinSalonAdd.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.checkinDate = (TextView) convertView.findViewById(R.id.checkinDate);
					holder.checkinDate.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.genderMaleIcon = (ImageView)convertView.findViewById(R.id.genderMaleIcon);
					holder.genderFemaleIcon = (ImageView)convertView.findViewById(R.id.genderFemaleIcon);
					
					convertView.setTag(holder);
				} else {
					holder = (CheckinHolder) convertView.getTag();
				}


				try {
					// getSalonInfo holds a JSON string with gender, saloonName and saloonAddress.
					// A missing key throws, leaving the row's remaining fields unchanged.
					salonObj = new JSONObject(checkIn.getSalonInfo());
					// "F" shows only the female icon, "M" only the male icon and "U" both; any
					// other value leaves the icons as inflated or as the recycled row had them.
					if(salonObj.getString("gender").equals("F")){
						holder.genderMaleIcon.setVisibility(View.GONE);
						holder.genderFemaleIcon.setVisibility(View.VISIBLE);
					} else if (salonObj.getString("gender").equals("M")) {
						holder.genderFemaleIcon.setVisibility(View.GONE);
						holder.genderMaleIcon.setVisibility(View.VISIBLE);
					} else if(salonObj.getString("gender").equals("U")){
						holder.genderFemaleIcon.setVisibility(View.VISIBLE);
						holder.genderMaleIcon.setVisibility(View.VISIBLE);
					}
					holder.checkinDate.setText("("+checkIn.getCheckInDate()+")");
					holder.checkinSalonName.setText(salonObj.getString("saloonName"));
					holder.checkinSalonAdd.setText(salonObj.getString("saloonAddress"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return convertView;
			}
			
		}
		
		/**
		 * Cached child views of a check-in row, kept in the row's tag.
		 */
		private class CheckinHolder {
			TextView checkinSalonName, checkinSalonAdd, checkinDate;
			ImageView genderMaleIcon, genderFemaleIcon;
		}
		
		/**
		 * Custom adapter for user favorites tab 
		 */
		class MyFavoriteSalonAdapter extends BaseAdapter{

			Context context;
			/**
			 * Each entry is the JSON text of one salon, parsed on every getView call.
			 */
			private List<String> favoriteList = null;
			
			private LayoutInflater inflater;
			JSONObject favoriteObj;
			
			public MyFavoriteSalonAdapter(Context context, List<String> favoriteList){
				this.context = context;
				this.favoriteList = favoriteList;
				inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public int getCount() {
				return favoriteList.size();
			}

			@Override
			public Object getItem(int position) {
				// Rows are addressed by position inside getView and the click listeners, so
				// getItem and getItemId are not relied on.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				FavoriteHolder holder = null;
				if (convertView == null) {
					holder = new FavoriteHolder();
					convertView = inflater.inflate(R.layout.user_favorite_item, null);

					holder.favSalonNameV= (TextView) convertView.findViewById(R.id.favSalonName);
					holder.favSalonNameV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.favSalonAddressV = (TextView) convertView.findViewById(R.id.favSalonAddress);
					holder.favSalonAddressV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.callButton = (Button)convertView.findViewById(R.id.callButtonLabel);
					holder.callButton.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.genderMaleIcon = (ImageView)convertView.findViewById(R.id.genderMaleIcon);
					holder.genderFemaleIcon = (ImageView)convertView.findViewById(R.id.genderFemaleIcon);
					
					convertView.setTag(holder);
				} else {
					holder = (FavoriteHolder) convertView.getTag();
				}

				try {
					// Gender decides the icons in the same way as the check-in row: "F" female
					// only, "M" male only, "U" both.
					favoriteObj = new JSONObject(favoriteList.get(position));
					if(favoriteObj.getString("gender").equals("F")){
						holder.genderMaleIcon.setVisibility(View.GONE);
						holder.genderFemaleIcon.setVisibility(View.VISIBLE);
					} else if (favoriteObj.getString("gender").equals("M")) {
						holder.genderFemaleIcon.setVisibility(View.GONE);
						holder.genderMaleIcon.setVisibility(View.VISIBLE);
					} else if(favoriteObj.getString("gender").equals("U")){
						holder.genderFemaleIcon.setVisibility(View.VISIBLE);
						holder.genderMaleIcon.setVisibility(View.VISIBLE);
					}
					holder.favSalonNameV.setText(favoriteObj.getString("saloonName"));
					holder.favSalonAddressV.setText(favoriteObj.getString("saloonAddress"));
					// The listener is replaced on each bind, so a recycled button dials the salon
					// now at this position; the JSON is parsed again on click to read
					// saloonMobile.
					holder.callButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSONObject favoriteObj = null;
							try {
								favoriteObj = new JSONObject(favoriteList.get(position));
								Utils.callNumber(instance, favoriteObj.getString("saloonMobile"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return convertView;
			}
		}
		
		/**
		 * Cached child views of a favourite salon row.
		 */
		private static class FavoriteHolder {
			TextView favSalonNameV, favSalonAddressV;
			Button callButton;
			ImageView genderMaleIcon, genderFemaleIcon;
		}

		/**
		 * Custom adapter for user reviews tab 
		 */
		class MyReviewsAdapter extends BaseAdapter{
			private Context context;
			/**
			 * Each element holds a saloonresponse object with saloonName and saloonAddress, plus
			 * reviewDate and myReview strings.
			 */
			private JSONArray reviewsArray;
			
			private LayoutInflater inflater;
			
			public MyReviewsAdapter(Context context, JSONArray reviewsJsonArray){
				this.context = context;
				this.inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				this.reviewsArray = reviewsJsonArray;
			}
			
			@Override
			public int getCount() {
				return reviewsArray.length();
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
				ReviewHolder holder = null;
				if (convertView == null) {
					holder = new ReviewHolder();
					convertView = inflater.inflate(R.layout.user_review_layout, null);

					holder.salonNameV= (TextView) convertView.findViewById(R.id.salonNameLabel);
					holder.salonNameV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.salonAddressV = (TextView) convertView.findViewById(R.id.salonAddressLabel);
					holder.salonAddressV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.reviewDateV = (TextView) convertView.findViewById(R.id.reveiwDateLabel);
					holder.reviewDateV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.reviewV = (TextView) convertView.findViewById(R.id.reveiwLabel);
					holder.reviewV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					convertView.setTag(holder);
				} else {
					holder = (ReviewHolder) convertView.getTag();
				}

				try {
					// If a key is missing, the exception stops the remaining setText calls: fields
					// already set show the new text, and the rest keep the recycled row's text.
					holder.salonNameV.setText(reviewsArray.getJSONObject(position).getJSONObject("saloonresponse").getString("saloonName"));
					holder.salonAddressV.setText(reviewsArray.getJSONObject(position).getJSONObject("saloonresponse").getString("saloonAddress"));
					// The date is wrapped in parentheses, so a value X displays as "(X)".
					holder.reviewDateV.setText("("+reviewsArray.getJSONObject(position).getString("reviewDate")+")");
					holder.reviewV.setText(reviewsArray.getJSONObject(position).getString("myReview"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return convertView;
			}
		}
		
		/**
		 * Cached child views of a review row.
		 */
		private static class ReviewHolder {
			TextView salonNameV, salonAddressV, reviewV, reviewDateV;
		}
		
		/**
		 * Custom adapter for user favorite stylist tab 
		 */
		class MyFavoriteStylistAdapter extends BaseAdapter{
			
			private Context context;
			
			private LayoutInflater inflater;
			
			/**
			 * Each element holds stylistName and a sallonResponse object with saloonServices,
			 * saloonName, mainArea and saloonMobile.
			 */
			JSONArray stylistArray;

			
			public MyFavoriteStylistAdapter(Context context, JSONArray stylistJsonArray){
				this.context = context;
				inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				this.stylistArray = stylistJsonArray;
			}
			
			@Override
			public int getCount() {
				return stylistArray.length();
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				FavoriteStylistHolder holder = null;
				if (convertView == null) {
					holder = new FavoriteStylistHolder();
					convertView = inflater.inflate(R.layout.stylist_favorite_item, null);

					holder.favStylistNameV= (TextView) convertView.findViewById(R.id.favStylistName);
					holder.favStylistNameV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.favStylistService = (TextView)convertView.findViewById(R.id.stylistServiceName);
					holder.favStylistService.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.favSalonNameV = (TextView) convertView.findViewById(R.id.favSalonName);
					holder.favSalonNameV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.favSalonAddressV = (TextView) convertView.findViewById(R.id.favSalonAddress);
					holder.favSalonAddressV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					holder.callButton = (Button)convertView.findViewById(R.id.callButtonLabel);
					holder.callButton.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
					
					convertView.setTag(holder);
				} else {
					holder = (FavoriteStylistHolder) convertView.getTag();
				}
				try {
					holder.favStylistNameV.setText(stylistArray.getJSONObject(position).getString("stylistName"));
					// Services are shown padded inside parentheses, so a value X displays as "( X
					// )".
					holder.favStylistService.setText("( "+ stylistArray.getJSONObject(position).getJSONObject("sallonResponse").getString("saloonServices")+" )");
					holder.favSalonNameV.setText(stylistArray.getJSONObject(position).getJSONObject("sallonResponse").getString("saloonName"));
					// The address line shows the salon's mainArea, not a full street address.
					holder.favSalonAddressV.setText(stylistArray.getJSONObject(position).getJSONObject("sallonResponse").getString("mainArea"));
					// The number is looked up at click time from the position captured in this
					// bind.
					holder.callButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								Utils.callNumber(instance, stylistArray.getJSONObject(position).getJSONObject("sallonResponse").getString("saloonMobile"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return convertView;
			}
		}
		
		/**
		 * Cached child views of a favourite stylist row.
		 */
		private static class FavoriteStylistHolder {
			TextView favStylistNameV, favStylistService, favSalonNameV, favSalonAddressV;
			Button callButton;
		}

	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// FragmentPagerAdapter calls getItem only when no fragment is tagged for the position
			// yet. The position becomes the section number that selects the content in
			// onCreateView.
			Fragment fragment = new MyProfileFragment();
			Bundle args = new Bundle();
			args.putInt(MyProfileFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Four pages, matching sections 0 to 3 in onCreateView and the four titles below.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.my_profile_title_1);
			case 1:
				return getString(R.string.my_profile_title_2);
			case 2:
				return getString(R.string.my_profile_title_3);
			case 3:
				return getString(R.string.my_profile_title_4);
			}
			// Positions outside 0 to 3 have no title.
			return null;
		}
	}
	
	/*
	 * Facebook login integration methods
	 */
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
	    
		isSessionChanged(session);
		
		// An open session triggers an asynchronous Graph "me" request. When it completes,
		// currentSession is replaced if none is tracked or if the reported session differs. A
		// closed state takes no action.
		if (state.isOpened()) {
			Log.i("FB", "Session opened");
			Request.executeMeRequestAsync(session,
                new Request.GraphUserCallback() {

                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (UserProfile.this.currentSession == null || 
                        		isSessionChanged(session)) {
                        	UserProfile.this.currentSession = session;
                            Log.i("FB", "Logged in using facebook");
                            // Only whether a token exists is logged, not the token text.
                            Log.i("FB", "Access Token: " + (session.getAccessToken() != null ? "received" : "none"));
                        }
                    }
            });
		} else if (state.isClosed()) {
		}
	}
	
	/**
	 * Two sessions count as different when their states differ or their access tokens differ, with
	 * two null tokens counting as equal. For example, with equal states, a tracked null token and
	 * a non-null new token returns true.
	 */
	private boolean isSessionChanged(Session session) {
	    
		if (currentSession.getState() != session.getState()) {
	        return true;
	    }
	    
		if (currentSession.getAccessToken() != null) {
			return !(currentSession.getAccessToken().equals(session.getAccessToken()));
	    } else if (session.getAccessToken() != null) {
	        return true;
	    }
	    
		return false;
	}
	
	/**
	 * Forwards results so the Facebook helper can complete any login flow that started another
	 * activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Replays the current state on resume, so a session that opened or closed while paused is
		// picked up.
		Session session = Session.getActiveSession();
	    if (session != null &&
	           (session.isOpened() || session.isClosed()) ) {
	        onSessionStateChange(session, session.getState(), null);
	    }
	    
	    Preferences prefs = Preferences.getInstance();
		prefs.load(UserProfile.this);
		// A review change refreshes whichever of pages 1 to 3 is visible; page 0 is not refreshed
		// here. The flag is cleared either way.
		if(prefs.isUserReviewChanged) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.myProfilePager + ":" + mViewPager.getCurrentItem());
			if(mViewPager.getCurrentItem() == 1 && fragment != null) {
				((MyProfileFragment)fragment).getFavSalons();
			} else if(mViewPager.getCurrentItem() == 2 && fragment != null) {
				((MyProfileFragment)fragment).initData();
			} else if(mViewPager.getCurrentItem() == 3 && fragment != null) {
				((MyProfileFragment)fragment).setCheckinInfo();
			}
			prefs.isUserReviewChanged = false;
			prefs.save(UserProfile.this);
		}
		
		uiHelper.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	    // Stops the minute clock. Without this the runnable would keep re-posting itself and
	    // updating the destroyed activity's label.
	    handler.removeCallbacks(run);
	}
	
	/*
	 * To reset the tab position upon returning from other activities
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		
		// currentPage is not written to the saved-state bundle, so after re-creation the pager
		// returns to page 0.
		mViewPager.setCurrentItem(currentPage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Lets the helper store its session state in the bundle it gets back in onCreate.
	    uiHelper.onSaveInstanceState(outState);
	}
	
}
