/*
 * Shows a paged list of salons for one fixed service id, loaded by POST form requests through the
 * shared Volley queue into a ListView with a footer row. onCreateView builds the list, may draw
 * the first page straight from the Volley cache, then always requests page 1. A scroll listener
 * asks for the next page from the plain list endpoint, or from the filter endpoint once filterData
 * has succeeded for page 1 and stored its filter values. Page 1 of the plain list and the whole
 * favourite stylist list are cached under keys built from endpoint, service id and location id,
 * which initData and initStylistData read back. The fields pageNumber, isLoading,
 * isMoreDataAvailable, filter_mode and adapterType are shared by all callbacks; they decide what
 * is fetched next and which array a tapped row is read from.
 */
package com.evvorix.hooter.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.hooter.R;
import com.evvorix.hooter.SalonDetail;
import com.evvorix.hooter.SalonList;
import com.evvorix.hooter.adapter.FavStylistAdapter;
import com.evvorix.hooter.adapter.SalonListViewAdapter;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.DistanceComparator;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.RatingComparator;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAndBodyServiceFragment extends Fragment {

	private ListView salonListView;
	private FragmentActivity instance;
	private ProgressDialog progressD;
	/**
	 * Rows for stylist mode; on a tap each element must hold a "saloonResponse" object, which is
	 * passed on as the salon.
	 */
	private JSONArray stylistArray;
	/**
	 * Rows behind the salon adapter, grown page by page through addAdapterArray; a list position
	 * is used directly as an index into it when a row is tapped.
	 */
	private JSONArray salonArray;
	private JSONObject responseObject;
	private SalonListViewAdapter listViewAdapter;
	private FavStylistAdapter stylistAdapter;
	/**
	 * Sent as serviceId and used in every cache key; in stylist mode the detail screen gets it
	 * with ";stylistSort" appended.
	 */
	public static final String SERVICE_ID = "2";
	private View footerView;
	private String launch_type;
	/**
	 * Set on the first touch scroll and not reset in this class, so once the user has dragged the
	 * list, reaching the bottom can start a load.
	 */
	private boolean userScrolled = false;
	private boolean isMoreDataAvailable = true;
	/**
	 * One-based page index sent as pageNo; it is raised before a next-page request and lowered
	 * again when the request cannot be queued, fails or returns no rows, so the next scroll asks
	 * for the same page.
	 */
	private int pageNumber = 1;
	/**
	 * First visible row from the latest scroll, restored with setSelection whenever a new adapter
	 * replaces the old one.
	 */
	private int mSelection;
	private boolean loadMore = false;
	/**
	 * True from queuing a page request until its response or error arrives; it keeps the scroll
	 * listener from queuing a second page at the same time.
	 */
	private boolean isLoading = false;
	private String latitude;
	private String longitude;
	/**
	 * Either "salon" or "stylist"; the click handler uses it to choose between salonArray and
	 * stylistArray.
	 */
	private String adapterType = "salon";
	/**
	 * List copy of salonArray, rebuilt after each load so the sort methods cover every page loaded
	 * so far.
	 */
	private List<JSONObject> jsonObjectList;
	private boolean isDataLoaded = false;
	/**
	 * Set only by a page-1 filter success and cleared by initData; it routes next-page loads to
	 * filterData.
	 */
	private boolean filter_mode = false;

	// Filters
	private String filterType;
	/**
	 * Filter values saved on a page-1 filter success and reused for each later filter page.
	 */
	private String gender;
	private String startTime;
	private String endTime;
	private String cardAvail;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; instance is the context for every request, adapter,
		// dialog and toast here.
		instance = (FragmentActivity) activity;
	}

	/**
	 * Returns the field itself; a later load assigns a new list, so a reference taken earlier does
	 * not see it.
	 */
	public List<JSONObject> getSalonList() {
		return jsonObjectList;
	}

	public JSONArray getSalonArray() {
		return salonArray;
	}

	/**
	 * Sorts the loaded rows and rebuilds salonArray in that order, so tapped positions match the
	 * sorted view. Paging is switched off so a later page is not appended to a sorted list. Needs
	 * onCreateView to have run, since it uses salonListView and jsonObjectList.
	 */
	public void sortByDistance() {
		Collections.sort(jsonObjectList, new DistanceComparator());
		isMoreDataAvailable = false;
		adapterType = "salon";
		salonArray = new JSONArray(jsonObjectList);
		salonListView.invalidateViews();
		listViewAdapter = new SalonListViewAdapter(instance, salonArray);
		salonListView.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Same steps as sortByDistance, ordered by RatingComparator instead.
	 */
	public void sortByRating() {
		Collections.sort(jsonObjectList, new RatingComparator());
		isMoreDataAvailable = false;
		adapterType = "salon";
		salonArray = new JSONArray(jsonObjectList);
		salonListView.invalidateViews();
		listViewAdapter = new SalonListViewAdapter(instance, salonArray);
		salonListView.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_main_dummy,
				container, false);
		salonListView = (ListView) rootView.findViewById(R.id.dataList);
		View empty = rootView.findViewById(R.id.empty);
		// The footer stays while more pages may exist and is removed once a short or empty page
		// arrives.
		footerView = inflater.inflate(R.layout.footer_view,
				null, false);
		salonArray = new JSONArray();
		// Sent as curr_lat and curr_Long with plain list requests; they are null when the extras
		// are absent.
		latitude = instance.getIntent().getStringExtra("SALON_LAT_KEY");
		longitude = instance.getIntent().getStringExtra("SALON_LONG_KEY");
		// The LAUNCH_TYPE extra must be present, because equals is called on it below.
		launch_type = instance.getIntent().getStringExtra(
				"LAUNCH_TYPE");
		progressD = new ProgressDialog(instance,
				ProgressDialog.THEME_HOLO_DARK);
		progressD.setMessage("Loading...");
		progressD.setCancelable(false);
		salonListView.setEmptyView(empty);
		salonListView.addFooterView(footerView);
		jsonObjectList = new ArrayList<JSONObject>();
		// Dismissed by the callbacks of getFaceAndBodyServiceList or by its offline branch.
		progressD.show();

		// Outside NEAR_BY launches the cached page 1 for the current location is drawn at once;
		// for NEAR_BY the list is filled only by the request.
		if (!launch_type.equals("NEAR_BY"))
			initData();

		// Page 1 is requested in every case; its success replaces any cached rows with fresh ones.
		getFaceAndBodyServiceList(pageNumber, false);

		salonListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag counts, so onScroll calls made while the list first lays out
				// do not start paging.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					userScrolled = true;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mSelection = firstVisibleItem;
				// Example: 8 visible rows from position 12 with 20 items in total gives 20 >= 20,
				// so loadMore is set; the total counts the footer row too.
				if (userScrolled
						&& (firstVisibleItem + visibleItemCount) >= totalItemCount) {
					loadMore = true;
				}
				// While isLoading blocks this, loadMore stays true, so the deferred load starts on
				// the first scroll event after the running request ends.
				if (loadMore && isMoreDataAvailable && !isLoading) {
					loadMore = false;
					pageNumber++;
					if (!filter_mode) {
						getFaceAndBodyServiceList(pageNumber, false);
					} else {
						filterData(pageNumber, filterType, gender, startTime,
								endTime, cardAvail);
					}
				}

			}
		});
		setHasOptionsMenu(true);
		salonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(instance, SalonDetail.class);
				try {
					// A tap on the footer gives a position one past the array end; getJSONObject
					// then throws JSONException, which is caught, so nothing opens.
					if (salonArray.length() > 0) {
						if (adapterType.equals("salon")) {
							intent.putExtra("SALON_INFO",
									salonArray.getJSONObject(position)
											.toString());
							intent.putExtra("SERVICE_ID",
									SERVICE_ID);
						} else if (adapterType.equals("stylist")) {
							intent.putExtra("SALON_INFO",
									stylistArray.getJSONObject(position)
											.getJSONObject("saloonResponse")
											.toString());
							intent.putExtra("SERVICE_ID",
									SERVICE_ID + ";stylistSort");
						}
						startActivity(intent);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		return rootView;
	}

	/**
	 * Appends each element of array after the current end of salonArray, reading index i - l for
	 * slot i. Example: with 10 rows held and 10 new, slots 10 to 19 take elements 0 to 9. An
	 * element that is not an object is skipped, and the next put pads that slot with null.
	 */
	private void addAdapterArray(JSONArray array) {
		int l = salonArray.length();
		for (int i = l; i < array.length() + l; i++) {
			try {
				salonArray.put(i, array.getJSONObject(i - l));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the cached page 1 for the current location. On a hit it resets paging to the plain
	 * list at page 1 and shows those rows; on a miss it leaves an empty array so later appends and
	 * tap checks have a target.
	 */
	public void initData() {
		try {
			// Preferences are loaded first because locationId is part of the cache key.
			Preferences.getInstance().load(instance);
			Cache cache = VolleySingleton.getInstance(instance)
					.getRequestQueue().getCache();
			Cache.Entry entry = cache
					.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_LIST_SUB_URL
							+ "/"
							+ FaceAndBodyServiceFragment.SERVICE_ID
							+ "/"
							+ Preferences.getInstance().locationId);
			// entry.data holds the JSON text of the array written by a page-1 success in
			// getFaceAndBodyServiceList.
			if (entry == null)
				salonArray = null;
			else
				salonArray = new JSONArray(new String(entry.data));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (salonArray != null) {
			isMoreDataAvailable = true;
			filter_mode = false;
			pageNumber = 1;

			adapterType = "salon";
			jsonObjectList = Utils.createListFromArray(salonArray);
			listViewAdapter = new SalonListViewAdapter(instance, salonArray);
			salonListView.setAdapter(listViewAdapter);
			listViewAdapter.notifyDataSetChanged();
		} else {
			salonArray = new JSONArray();
		}

	}

	/**
	 * Requests one page of the plain list. The parameter pageNumber hides the field, so the field
	 * is changed through the outer this. With cityChanged the held rows are dropped before the new
	 * ones are added.
	 */
	public void getFaceAndBodyServiceList(final int pageNumber,
			final boolean cityChanged) {

		RequestQueue queue = VolleySingleton.getInstance(instance)
				.getRequestQueue();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_LIST_SUB_URL;

		StringRequest requestObject = new StringRequest(com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cleared before parsing, so scrolling can ask again even if the body
						// proves malformed.
						isLoading = false;
						try {
							printDebugMarker();
							responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							// Success needs error.errorCode present and equal to 0; otherwise
							// errorMessage is read from the top level of the response and shown.
							if (responseObject.getJSONObject("error").has(
									"errorCode")
									&& responseObject.getJSONObject("error")
											.getInt("errorCode") == 0) {
								JSONArray dataArray = new JSONObject(response)
										.getJSONArray("object");
								if (dataArray != null
										&& dataArray.length() > 0) {
									Preferences.getInstance().load(instance);
									// Only page 1 is cached, keyed by endpoint, service id and
									// location so initData finds it for the same city.
									if (pageNumber == 1) {
										Cache.Entry entry = new Cache.Entry();
										entry.data = dataArray.toString()
												.getBytes();
										VolleySingleton
												.getInstance(instance)
												.getRequestQueue()
												.getCache()
												.put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_LIST_SUB_URL
														+ "/"
														+ FaceAndBodyServiceFragment.SERVICE_ID
														+ "/"
														+ Preferences
																.getInstance().locationId,
														entry);
										// Pages hold 10 rows here: a page 1 of, say, 7 rows is
										// taken as the whole list, so paging stops and the footer
										// is removed.
										if (dataArray.length() < 10) {
											FaceAndBodyServiceFragment.this.pageNumber--;
											isMoreDataAvailable = false;
											loadMore = false;
											salonListView
													.removeFooterView(footerView);
										}
										isDataLoaded = true;
									}
									// On page 1 or a city change the rows replace the old ones; a
									// null adapter makes the branch below install a new one.
									if (cityChanged || pageNumber == 1) {
										salonArray = new JSONArray();
										listViewAdapter = null;
									}
									// A full page of 10 or more keeps paging on.
									if (dataArray.length() >= 10) {
										isMoreDataAvailable = true;
									}
									addAdapterArray(dataArray);
									adapterType = "salon";
									jsonObjectList = Utils
											.createListFromArray(salonArray);
									// A new adapter is installed only when none exists; otherwise
									// updateArray swaps the data and the view keeps its scroll
									// position.
									if (listViewAdapter == null) {
										listViewAdapter = new SalonListViewAdapter(
												instance, salonArray);
										salonListView
												.setAdapter(listViewAdapter);
										listViewAdapter
												.notifyDataSetChanged();
										salonListView
												.setSelection(mSelection);
									} else {
										listViewAdapter
												.updateArray(salonArray);
										listViewAdapter
												.notifyDataSetChanged();
									}
								} else {
									// An empty or null "object" stops paging; with cityChanged the
									// held rows are also cleared so the old city's salons vanish.
									if (cityChanged) {
										salonArray = new JSONArray();
										listViewAdapter = new SalonListViewAdapter(
												instance, salonArray);
										salonListView
												.setAdapter(listViewAdapter);
										listViewAdapter
												.notifyDataSetChanged();
									}
									FaceAndBodyServiceFragment.this.pageNumber--;
									isMoreDataAvailable = false;
									loadMore = false;
									salonListView
											.removeFooterView(footerView);
								}
							} else {
								loadMore = false;
								Utils.showToast(
										instance,
										responseObject
												.getString("errorMessage"));
							}
							// The shared filterProgress dialog of SalonList is closed on every
							// outcome, as is this fragment's dialog.
							if (SalonList.filterProgress != null) {
								SalonList.filterProgress.dismiss();
							}
							progressD.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							if (SalonList.filterProgress != null) {
								SalonList.filterProgress.dismiss();
							}
							progressD.dismiss();
							Utils.showToast(instance,
									"Error fetching data, please try after sometime!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Rolls back a next-page increment so the same page is asked for again;
						// page 1 stays 1.
						isLoading = false;
						if (pageNumber > 1)
							FaceAndBodyServiceFragment.this.pageNumber--;
						if (SalonList.filterProgress != null) {
							SalonList.filterProgress.dismiss();
						}
						progressD.dismiss();
						Utils.showToast(instance,"Error fetching data, please try after sometime!");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params 		=  new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(instance);
				Map<String, String> params = new HashMap<String, String>();
				params.put("serviceId",
						FaceAndBodyServiceFragment.SERVICE_ID);
				params.put("cityId", Preferences.getInstance().locationId);
				params.put("curr_lat", latitude);
				params.put("curr_Long", longitude);
				params.put("pageNo", Integer.toString(pageNumber));
				// userId is sent only for a Facebook login or a verified email.
				if (Preferences.getInstance().isLoggedInByFB
						|| Preferences.getInstance().isEmailVerified)
					params.put("userId", Preferences.getInstance().userId);

				return params;
			};
		};

		// 25 second timeout with one retry.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(
				25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// isLoading is set only when the request is queued; offline, the page increment is undone
		// and both dialogs close.
		if (Utils.isNetworkAvailable(instance)) {
			queue.add(requestObject);
			isLoading = true;
		} else {
			if (pageNumber > 1)
				this.pageNumber--;
			if (SalonList.filterProgress != null) {
				SalonList.filterProgress.dismiss();
			}
			progressD.dismiss();
			Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
		}
	}

	/**
	 * Same flow as getFaceAndBodyServiceList against the filter endpoint. A page-1 success
	 * switches the fragment to filter mode and stores the filter values for the scroll listener.
	 * Results are not cached, and this fragment's own progress dialog is left alone here.
	 */
	public void filterData(final int pageNumber, final String filterType,
			final String gender, final String startTime, final String endTime,
			final String cardAvail) {

		RequestQueue queue = VolleySingleton.getInstance(instance)
				.getRequestQueue();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FILTER_SALONS_SUB_URL;

		StringRequest requestObject = new StringRequest(com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						isLoading = false;
						try {
							Preferences.getInstance().load(instance);
							System.out.println("city id:"
									+ Preferences.getInstance().locationId);
							printDebugMarker();
							responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							if (responseObject.getJSONObject("error").has(
									"errorCode")
									&& responseObject.getJSONObject("error")
											.getInt("errorCode") == 0) {
								JSONArray dataArray = new JSONObject(response)
										.getJSONArray("object");
								if (dataArray != null
										&& (dataArray.length() > 0 || pageNumber == 1)) {
									Preferences.getInstance().load(instance);
									if (pageNumber == 1) {
										// Stored so later scroll loads repeat this filter;
										// pageNumber is reset because the filtered list starts
										// over.
										FaceAndBodyServiceFragment.this.filter_mode = true;
										FaceAndBodyServiceFragment.this.pageNumber = 1;
										FaceAndBodyServiceFragment.this.filterType = filterType;
										FaceAndBodyServiceFragment.this.gender = gender;
										FaceAndBodyServiceFragment.this.startTime = startTime;
										FaceAndBodyServiceFragment.this.endTime = endTime;
										FaceAndBodyServiceFragment.this.cardAvail = cardAvail;
										isDataLoaded = true;
										salonArray = new JSONArray();
										FaceAndBodyServiceFragment.this.listViewAdapter = null;
									}

									addAdapterArray(dataArray);
									// Every accepted page turns paging on; it stops only when a
									// later page comes back empty.
									isMoreDataAvailable = true;
									adapterType = "salon";
									jsonObjectList = Utils
											.createListFromArray(salonArray);
									if (FaceAndBodyServiceFragment.this.listViewAdapter == null) {
										FaceAndBodyServiceFragment.this.listViewAdapter = new SalonListViewAdapter(
												instance, salonArray);
										salonListView
												.setAdapter(FaceAndBodyServiceFragment.this.listViewAdapter);
										FaceAndBodyServiceFragment.this.listViewAdapter
												.notifyDataSetChanged();
										salonListView
												.setSelection(mSelection);
									} else {
										FaceAndBodyServiceFragment.this.listViewAdapter
												.updateArray(salonArray);
										FaceAndBodyServiceFragment.this.listViewAdapter
												.notifyDataSetChanged();
									}
								} else {
									// An empty later page ends paging and undoes the increment
									// made by the scroll listener.
									FaceAndBodyServiceFragment.this.pageNumber--;
									isMoreDataAvailable = false;
									loadMore = false;
									salonListView
											.removeFooterView(footerView);
								}
							} else {
								loadMore = false;
								Utils.showToast(
										instance,
										responseObject
												.getString("errorMessage"));
							}
							if (SalonList.filterProgress != null) {
								SalonList.filterProgress.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (SalonList.filterProgress != null) {
								SalonList.filterProgress.dismiss();
							}
							Utils.showToast(instance,
									"Error fetching data, please try after sometime!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						// Same rollback as in getFaceAndBodyServiceList, keeping page 1 at 1.
						if (pageNumber > 1)
							FaceAndBodyServiceFragment.this.pageNumber--;
						if (SalonList.filterProgress != null) {
							SalonList.filterProgress.dismiss();
						}
						Utils.showToast(instance,
								"Error fetching data, please try after sometime!");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params 		=  new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
			@Override
			protected Map<String, String> getParams() {
				// The filter values come from this call's arguments, not from the stored fields,
				// so page 1 uses the new filter before it is saved.
				Preferences.getInstance().load(instance);
				Map<String, String> params = new HashMap<String, String>();
				params.put("serviceId",
						FaceAndBodyServiceFragment.SERVICE_ID);
				params.put("cityId", Preferences.getInstance().locationId);
				params.put("filterBy", filterType);
				params.put("gender", gender);
				params.put("startTime", startTime);
				params.put("endTime", endTime);
				params.put("credirCardAvl", cardAvail);
				params.put("pageNo", Integer.toString(pageNumber));
				if (Preferences.getInstance().isLoggedInByFB
						|| Preferences.getInstance().isEmailVerified)
					params.put("userId", Preferences.getInstance().userId);

				return params;
			};
		};

		requestObject.setRetryPolicy(new DefaultRetryPolicy(
				25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (Utils.isNetworkAvailable(instance)) {
			queue.add(requestObject);
			isLoading = true;
		} else {
			if (pageNumber > 1)
				this.pageNumber--;
			if (SalonList.filterProgress != null) {
				SalonList.filterProgress.dismiss();
			}
			Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
		}
	}

	/**
	 * Init Stylist Data
	 */
	public void initStylistData() {
		// Reads the cached stylist list for the current location. On a hit it switches to stylist
		// mode with paging off; on a miss the list is left as it was.
		try {
			Preferences.getInstance().load(instance);
			Cache cache = VolleySingleton.getInstance(instance)
					.getRequestQueue().getCache();
			Cache.Entry entry = cache
					.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FAV_STYLIST_SUB_URL
							+ "/"
							+ FaceAndBodyServiceFragment.SERVICE_ID
							+ "/"
							+ Preferences.getInstance().locationId);
			if (entry == null)
				stylistArray = null;
			else
				stylistArray = new JSONArray(new String(entry.data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (stylistArray != null) {
			isMoreDataAvailable = false;
			adapterType = "stylist";
			stylistAdapter = new FavStylistAdapter(instance, stylistArray);
			salonListView.setAdapter(new FavStylistAdapter(instance,
					stylistArray));
			stylistAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Get stylist list
	 */
	public void getStylistList() {
		// Requests the whole favourite stylist list. On success it caches the list under the
		// stylist key and shows it with paging off; it does not touch isLoading or the progress
		// dialogs.
		RequestQueue queue = VolleySingleton.getInstance(instance)
				.getRequestQueue();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FAV_STYLIST_SUB_URL;
		StringRequest requestObject = new StringRequest(com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							printDebugMarker();
							responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							if (responseObject.getJSONObject("error").has(
									"errorCode")
									&& responseObject.getJSONObject("error")
											.getInt("errorCode") == 0) {
								// The whole array is cached, whatever its length, so
								// initStylistData can show an empty list too.
								stylistArray = new JSONObject(response)
										.getJSONArray("object");
								if (stylistArray != null
										&& stylistArray.length() >= 0) {
									Preferences.getInstance().load(instance);
									Cache.Entry entry = new Cache.Entry();
									entry.data = stylistArray.toString()
											.getBytes();
									VolleySingleton
											.getInstance(instance)
											.getRequestQueue()
											.getCache()
											.put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FAV_STYLIST_SUB_URL
													+ "/"
													+ FaceAndBodyServiceFragment.SERVICE_ID
													+ "/"
													+ Preferences
															.getInstance().locationId,
													entry);
									// The stylist list comes in one response, so scroll paging is
									// switched off.
									isMoreDataAvailable = false;
									adapterType = "stylist";
									salonListView.invalidateViews();
									stylistAdapter = new FavStylistAdapter(
											instance, stylistArray);
									salonListView
											.setAdapter(new FavStylistAdapter(
													instance, stylistArray));
									stylistAdapter.notifyDataSetChanged();
								}
							} else {
								Utils.showToast(
										instance,
										responseObject
												.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToast(instance,
									"Error fetching data, please try after sometime!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.showToast(instance,"Error fetching data, please try after sometime!");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params 		=  new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(instance);
				Map<String, String> params = new HashMap<String, String>();
				params.put("serviceId", FaceAndBodyServiceFragment.SERVICE_ID);
				params.put("cityId", Preferences.getInstance().locationId);
				// userId is always sent here, unlike the salon requests, which send it only for
				// signed-in users.
				params.put("userId", Preferences.getInstance().userId);
				return params;
			};
		};

		requestObject.setRetryPolicy(new DefaultRetryPolicy(
				25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (Utils.isNetworkAvailable(instance))
			queue.add(requestObject);
		else {
			Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
		}

	}

	/**
	 * Writes a fixed marker line to standard output before a response is parsed.
	 */
	private void printDebugMarker() {
		System.out.println("abc");
	}
}
