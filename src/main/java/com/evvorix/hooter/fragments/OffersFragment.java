/*
 * Shows salon offers in a ListView, fetched from the server by POST one page at a time and
 * appended to a shared JSONArray that backs an OffersAdapter. onCreateView builds the list, may
 * first show page one from the Volley cache, and then requests page one. A scroll listener asks
 * for the next page when the user reaches the bottom, through the offers endpoint or, once a
 * filter's first page has succeeded, through the filter endpoint with the saved filter arguments.
 * The fields pageNumber, isLoading, isMoreDataAvailable and loadMore control paging: pageNumber
 * goes up before a scroll request and down again when that request fails or returns no rows. The
 * sort methods reorder the loaded rows and rebuild the adapter, and tapping a row opens
 * SalonDetail with that row's nested salon object.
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.hooter.R;
import com.evvorix.hooter.SalonDetail;
import com.evvorix.hooter.SalonList;
import com.evvorix.hooter.adapter.OffersAdapter;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.OfferTutsDistanceComparator;
import com.evvorix.hooter.utils.OfferTutsRatingComparator;
import com.evvorix.hooter.utils.Preferences;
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

public class OffersFragment extends Fragment {

	/**
	 * Backing data of the adapter. Pages are appended through addAdapterArray, and item clicks
	 * index into it directly by list position.
	 */
	private JSONArray salonArray;
	private JSONObject responseObject;
	private ListView salonListView;
	private ProgressDialog progressD;
	private OffersAdapter listViewAdapter;
	/**
	 * Host activity captured in onAttach and used as the Context for Volley, preferences, dialogs
	 * and adapters. The cast throws ClassCastException if the host is not a FragmentActivity.
	 */
	private FragmentActivity instance;
	
	/**
	 * Saved only when a filter request for page 1 succeeds, so later scroll pages repeat the same
	 * filter.
	 */
	private String filterType, gender, startTime, endTime, cardAvail;
	/**
	 * Becomes true only after a touch scroll, so onScroll calls made during the first layout, when
	 * every row is visible, don't start paging.
	 */
	private boolean userScrolled = false;
	private boolean isMoreDataAvailable = true;
	private int pageNumber = 1;
	private boolean loadMore = false;
	/**
	 * True while a request is queued. The scroll listener won't start another request until a
	 * callback clears it.
	 */
	private boolean isLoading = false;
	private boolean isDataLoaded = false;
	/**
	 * Chooses which endpoint the scroll listener pages through.
	 */
	private boolean filter_mode = false;
	/**
	 * List copy of salonArray used for sorting, rebuilt after every page that arrives.
	 */
	private List<JSONObject> jsonObjectList;
	private String latitude;
	private String longitude;
	private View footerView;
	private String launch_type;
	/**
	 * First visible position from the last scroll, restored when a new adapter is set.
	 */
	private int mSelection;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.instance = (FragmentActivity)activity;
	}
	
	public List<JSONObject> getSalonList(){
		return jsonObjectList;
	}
	
	public JSONArray getSalonArray(){
		return salonArray;
	}

	/**
	 * Sorts the loaded rows, then rebuilds salonArray from the sorted list so click positions
	 * match the new order. Clearing isMoreDataAvailable stops the scroll listener from fetching
	 * more pages after the sort.
	 */
	public void sortByDistance(){
		
		Collections.sort(jsonObjectList, new OfferTutsDistanceComparator());
		isMoreDataAvailable = false;
		salonArray= new JSONArray(jsonObjectList);
		salonListView.invalidateViews();
		listViewAdapter = new OffersAdapter(instance, salonArray);
		salonListView.setAdapter(listViewAdapter);
	    listViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same steps as sortByDistance, using the rating comparator.
	 */
	public void sortByRating(){
		Collections.sort(jsonObjectList, new OfferTutsRatingComparator());
		isMoreDataAvailable = false;
		salonArray= new JSONArray(jsonObjectList);
		salonListView.invalidateViews();
		listViewAdapter = new OffersAdapter(instance, salonArray);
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
		// Footer row shown under the list. It is removed once the last page is known.
		footerView = inflater.inflate(R.layout.footer_view, null, false);
		
		salonArray = new JSONArray();
		latitude = instance.getIntent().getStringExtra("SALON_LAT_KEY");
		longitude = instance.getIntent().getStringExtra("SALON_LONG_KEY");
		launch_type = instance.getIntent().getStringExtra("LAUNCH_TYPE");
		salonListView.setEmptyView(empty);
		salonListView.addFooterView(footerView);
		this.jsonObjectList = new ArrayList<JSONObject>();

		progressD = new ProgressDialog(instance, ProgressDialog.THEME_HOLO_DARK);
		progressD.setMessage("Loading...");
		progressD.setCancelable(false);
		progressD.show();
		// For launch types other than "NEAR_BY", any cached page one is shown before the network
		// response replaces it.
		if(!launch_type.equals("NEAR_BY")){
			initData();
		}
		// Page one is always requested. Its callbacks dismiss the dialog shown above.
		getOffersList(pageNumber, false);
		
		salonListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					userScrolled = true;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mSelection = firstVisibleItem;
				// Triggers when the last visible row reaches the total count, which includes the
				// footer. Example: first 5, visible 6, total 11 (10 rows plus footer) gives 11 >=
				// 11, so loadMore is set.
				if (userScrolled
						&& (firstVisibleItem + visibleItemCount >= totalItemCount)) {
					loadMore = true;
				}

				if (loadMore && isMoreDataAvailable && !isLoading) {
					loadMore = false;
					// The page number is raised before the request. Failure paths lower it again,
					// so the next scroll retries the same page.
					pageNumber++;
					if (!filter_mode) {
						getOffersList(pageNumber, false);
					} else {
						filterData(pageNumber, filterType, gender, startTime,
								endTime, cardAvail);
					}
				}
			}
		});

		setHasOptionsMenu(true);
		salonListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(instance, SalonDetail.class);
				try {
					// A click on the footer row has a position past the array's end. getJSONObject
					// then throws JSONException, which is only logged.
					intent.putExtra("SALON_INFO", salonArray.getJSONObject(position).getJSONObject("saloonResponse").toString());
					intent.putExtra("SERVICE_ID", "offers");
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
		return rootView;
	}
	
	/**
	 * Appends jArray after the current last index. Example: salonArray length 10 and jArray length
	 * 4 fill indexes 10 to 13 from jArray 0 to 3.
	 */
	private void addAdapterArray(JSONArray jArray) {
		int l = salonArray.length();
		for (int i = l; i < jArray.length() + l; i++) {
				try {
					salonArray.put(i, jArray.getJSONObject(i - l));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Restores page one from the Volley cache, keyed by the offers URL plus "/" plus locationId,
	 * the same key getOffersList writes for page 1. With no entry, salonArray is reset to an empty
	 * array so later appends still work.
	 */
	public void initData(){
		try {
			Preferences.getInstance().load(instance);
			Cache cache = VolleySingleton.getInstance(instance).getRequestQueue().getCache();
			Cache.Entry entry = cache.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_OFFERS_LIST_SUB_URL + "/"+Preferences.getInstance().locationId);
			
			if (entry == null){
				salonArray = null;
				
			}else{
				salonArray = new JSONArray(new String(entry.data));
			}
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Cached data resets paging to page 1 in unfiltered mode.
		if(salonArray!=null){
			isMoreDataAvailable = true;
			filter_mode = false;
			pageNumber = 1;
			this.jsonObjectList = Utils.createListFromArray(salonArray);
			listViewAdapter = new OffersAdapter(instance, salonArray);
			salonListView.setAdapter(listViewAdapter);
			listViewAdapter.notifyDataSetChanged();
		}else{
			salonArray = new JSONArray();
		}
	}
	
	/**
	 * The pageNumber parameter is the page to request and hides the field of the same name.
	 * cityChanged clears the existing rows even when the page is above 1.
	 */
	public void getOffersList(final int pageNumber, final boolean cityChanged) {

		RequestQueue queue = VolleySingleton.getInstance(instance)
				.getRequestQueue();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_OFFERS_LIST_SUB_URL;
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Cleared first, so every outcome lets the scroll listener request again.
						isLoading = false;
						try {
							printDebugMarker();
							responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());

							// Success requires errorCode 0 inside the "error" object. Otherwise
							// the top-level "errorMessage" is shown. If that key is missing, the
							// JSONException handler shows the generic message instead.
							if (responseObject.getJSONObject("error").has("errorCode")
									&& responseObject.getJSONObject("error").getInt(
											"errorCode") == 0) {
								JSONArray dataArray = new JSONObject(response)
										.getJSONArray("object");

								if (dataArray != null && dataArray.length() > 0) {

									Preferences.getInstance().load(instance);
									// Page 1 is written to the cache under the key initData reads.
									if (pageNumber == 1) {
										Cache.Entry entry = new Cache.Entry();
										entry.data = dataArray.toString().getBytes();
										VolleySingleton
												.getInstance(instance)
												.getRequestQueue()
												.getCache()
												.put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_OFFERS_LIST_SUB_URL + "/"+Preferences.getInstance().locationId,entry);
										// Fewer than 10 rows on page 1 marks the last page: paging
										// stops and the footer is removed.
										if (dataArray.length() < 10) {
											OffersFragment.this.pageNumber--;
											isMoreDataAvailable = false;
											loadMore = false;
											salonListView
													.removeFooterView(footerView);
										}
										isDataLoaded = true;
									}

									// Page 1 or a city change starts a fresh array and forces a
									// new adapter below.
									if (cityChanged || pageNumber == 1) {
										salonArray = new JSONArray();
										listViewAdapter = null;
									}

									// Only sets the flag. A short later page, for example 3 rows
									// on page 2, keeps paging on. The next request then returns
									// empty, and the else branch stops paging.
									if (dataArray.length() >= 10) {
										isMoreDataAvailable = true;
									}

									addAdapterArray(dataArray);
									jsonObjectList = Utils.createListFromArray(salonArray);
									// A new adapter restores the saved scroll position. An
									// existing adapter just receives the grown array.
									if (listViewAdapter == null) {
										listViewAdapter = new OffersAdapter(
												instance, salonArray);
										salonListView.setAdapter(listViewAdapter);
										listViewAdapter.notifyDataSetChanged();
										salonListView.setSelection(mSelection);
									} else {
										listViewAdapter.updateArray(salonArray);
										listViewAdapter.notifyDataSetChanged();
									}
								} else {
									// clear data if new city is empty
									if (cityChanged) {
										salonArray = new JSONArray();
										listViewAdapter = new OffersAdapter(
												instance, salonArray);
										salonListView.setAdapter(listViewAdapter);
										listViewAdapter.notifyDataSetChanged();
									}
									// An empty page means the requested page doesn't exist. The
									// field steps back and paging stops.
									OffersFragment.this.pageNumber--;
									isMoreDataAvailable = false;
									loadMore = false;
									salonListView.removeFooterView(footerView);
								}

							} else {
								loadMore = false;
								Utils.showToast(instance,
										responseObject
												.getString("errorMessage"));
							}
							// Dismissed on both the success path and the server-error path.
							progressD.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							progressD.dismiss();
							Utils.showToast(instance,
									"Error fetching data, please try after sometime!");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						// Only later pages step back. A failed page 1 leaves the field at 1.
						if (pageNumber > 1)
							OffersFragment.this.pageNumber--;
						progressD.dismiss();
						Utils.showToast(instance,
								"Error fetching data, please try after sometime!");
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(instance);

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("cityId", Preferences.getInstance().locationId);
				parameters.put("userId", Preferences.getInstance().userId);
				parameters.put("pageNo", Integer.toString(pageNumber));

				return parameters;
			}
		};

		// 25-second timeout per attempt, with Volley's default retry count and backoff.
		strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		// isLoading is set only when the request is queued. Offline, a later page steps back and
		// the dialog is dismissed.
		if (Utils.isNetworkAvailable(instance)) {
			queue.add(strReq);
			isLoading = true;
		} else {
			if (pageNumber > 1)
				this.pageNumber--;
			progressD.dismiss();
			Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
		}
	}
	
	/**
	 * Mirrors getOffersList but calls the filter endpoint and dismisses the progress dialog held
	 * in SalonList's static field.
	 */
	public void filterData(final int pageNumber, final String filterType,
			final String gender, final String startTime, final String endTime,
			final String cardAvail) {

		RequestQueue queue = VolleySingleton.getInstance(instance)
				.getRequestQueue();
		String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FILTER_SALONS_SUB_URL;
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						isLoading = false;
						try {
							printDebugMarker();
							responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());

							if (responseObject.getJSONObject("error").has("errorCode")
									&& responseObject.getJSONObject("error").getInt(
											"errorCode") == 0) {
								JSONArray dataArray = new JSONObject(response)
										.getJSONArray("object");

								// Page 1 is accepted even when empty, so an empty filter result
								// clears the list. Later pages need rows.
								if (dataArray != null && (dataArray.length() > 0 || pageNumber == 1)) {
									Preferences.getInstance().load(instance);
									// Filter mode and its arguments are stored only on a
									// successful page 1 response. A failed filter request keeps
									// the previous mode and filter.
									if (pageNumber == 1) {
										filter_mode = true;
										OffersFragment.this.pageNumber = 1;
										OffersFragment.this.filterType = filterType;
										OffersFragment.this.gender = gender;
										OffersFragment.this.startTime = startTime;
										OffersFragment.this.endTime = endTime;
										OffersFragment.this.cardAvail = cardAvail;
										isDataLoaded = true;
										salonArray = new JSONArray();
										listViewAdapter = null;
									}

									addAdapterArray(dataArray);
									// Any non-empty page turns paging back on, whatever its size.
									// Paging stops only when a page comes back empty.
									OffersFragment.this.isMoreDataAvailable = true;
									jsonObjectList = Utils.createListFromArray(salonArray);
									if (listViewAdapter == null) {
										listViewAdapter = new OffersAdapter(
												instance, salonArray);
										salonListView.setAdapter(listViewAdapter);
										listViewAdapter.notifyDataSetChanged();
										salonListView.setSelection(mSelection);
									} else {
										listViewAdapter.updateArray(salonArray);
										listViewAdapter.notifyDataSetChanged();
									}
								} else {
									OffersFragment.this.pageNumber--;
									isMoreDataAvailable = false;
									loadMore = false;
									salonListView.removeFooterView(footerView);
								}

							} else {
								loadMore = false;
								Utils.showToast(instance,
										responseObject
												.getString("errorMessage"));
							}
							// Null-checked because the dialog belongs to SalonList and may not
							// exist.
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
						if (pageNumber > 1)
							OffersFragment.this.pageNumber--;
						if (SalonList.filterProgress != null) {
							SalonList.filterProgress.dismiss();
						}
						Utils.showToast(instance,
								"Error fetching data, please try after sometime!");
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(instance);

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("serviceId", "offers");
				parameters.put("cityId", Preferences.getInstance().locationId);
				parameters.put("filterBy", filterType);
				parameters.put("gender", gender);
				parameters.put("startTime", startTime);
				parameters.put("endTime", endTime);
				parameters.put("credirCardAvl", cardAvail);
				parameters.put("pageNo", Integer.toString(pageNumber));
				// userId is sent only when the isLoggedInByFB or isEmailVerified preference flag
				// is set.
				if (Preferences.getInstance().isLoggedInByFB	|| Preferences.getInstance().isEmailVerified) {
					parameters.put("userId", Preferences.getInstance().userId);
				}
				return parameters;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		if (Utils.isNetworkAvailable(instance)) {
			queue.add(strReq);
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
	 * Prints a fixed string to standard output before each response is parsed.
	 */
	private void printDebugMarker() {
		System.out.println("abc");
	}
}
