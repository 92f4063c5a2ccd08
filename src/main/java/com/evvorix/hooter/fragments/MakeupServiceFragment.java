/*
 * Shows a paged list of salons for one service in a ListView and can switch that list to filtered
 * salon results or to favourite stylists. onCreateView may first show page 1 from the Volley
 * cache, then posts a request for page 1; a scroll listener asks for further pages through
 * getMakeupList or filterData, depending on filter_mode. All three request methods change shared
 * fields from their Volley callbacks: salonArray, jsonObjectList, pageNumber, isLoading,
 * isMoreDataAvailable and adapterType. When a request fails, cannot be sent, or returns no more
 * data, pageNumber is rolled back and paging stops or retries. The sort methods reorder
 * jsonObjectList and rebuild the adapter from it.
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

/**
 * The host activity's intent must carry a LAUNCH_TYPE extra, because onCreateView calls equals on
 * it; SALON_LAT_KEY and SALON_LONG_KEY are passed on as request parameters.
 */
public class MakeupServiceFragment extends Fragment {

    /**
     * Sent as serviceId in every request, forwarded to SalonDetail, and part of every cache key,
     * so cached lists for different services are kept apart.
     */
    public static final String SERVICE_ID = "4";

    /**
     * Set in onAttach and used as the Context for requests, cache lookups, adapters, dialogs and
     * toasts.
     */
    private FragmentActivity instance;
    private ProgressDialog progressD;
    /**
     * Overwritten by each response callback with the last parsed server reply.
     */
    private JSONObject responseObject;
    private SalonListViewAdapter listViewAdapter;
    private View footerView;
    /**
     * Set on the first touch scroll and never cleared. onScroll also fires on layout, when every
     * row may already be visible, so this guard keeps the first layout from starting a page load.
     */
    private boolean userScrolled = false;
    /**
     * Gate for scroll paging. It is cleared by a short or empty page, by either sort, and by
     * showing stylists.
     */
    private boolean isMoreDataAvailable = true;
    private ListView salonListView;
    /**
     * Last page requested. It is incremented before each scroll-triggered request and decremented
     * again when that request cannot be sent, fails, or brings nothing new.
     */
    private int pageNumber = 1;
    /**
     * First visible position, saved on every scroll and restored whenever a new adapter is set.
     */
    private int mSelection;
    /**
     * Either "salon" or "stylist"; the item click handler uses it to decide which array a position
     * indexes.
     */
    private String adapterType = "salon";
    private FavStylistAdapter stylistAdapter;
    private boolean loadMore = false;
    /**
     * True while a salon or filter request is queued, so a second page request cannot start before
     * the first one answers.
     */
    private boolean isLoading = false;
    private boolean isDataLoaded = false;

    /**
     * Set by the first page of filterData and cleared by initData when cached data is found; the
     * scroll listener uses it to choose which endpoint supplies the next page.
     */
    private boolean filter_mode = false;
    /**
     * Last successful filter arguments, kept so that scroll paging can request later pages with
     * the same filter.
     */
    private String filterType, gender, startTime, endTime, cardAvail;

    private JSONArray stylistArray;
    private String latitude, longitude;
    private JSONArray salonArray;
    /**
     * List view of salonArray built by Utils.createListFromArray. The sort methods sort this list
     * and rebuild salonArray from it, so it must be refreshed after every change to salonArray.
     */
    private List<JSONObject> jsonObjectList;
    
    private String launch_type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a FragmentActivity.
        instance = (FragmentActivity) activity;
    }

    /**
     * Null before onCreateView; afterwards it holds every loaded salon, in whatever order the last
     * sort or load left.
     */
    public List<JSONObject> getSalonList() {
        return jsonObjectList;
    }

    public JSONArray getSalonArray() {
        return salonArray;
    }

    /**
     * Sorts the loaded salons with DistanceComparator and clears isMoreDataAvailable, so no
     * further pages are appended to the sorted list. salonArray is rebuilt from the sorted list
     * and a new adapter is set, so click positions index the same order that is shown.
     */
    public void sortByDistance() {
        Collections.sort(jsonObjectList, new DistanceComparator());

        isMoreDataAvailable = false;
        adapterType = "salon";

        // Builds a new JSONArray from the sorted objects; the click handler reads from this array.
        salonArray = new JSONArray(jsonObjectList);

        salonListView.invalidateViews();
        listViewAdapter = new SalonListViewAdapter(instance, salonArray);
        salonListView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as sortByDistance, using RatingComparator for the order.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);

        salonListView = (ListView) rootView.findViewById(R.id.dataList);
        View empty = rootView.findViewById(R.id.empty);
        // The footer is inflated without a parent. It is removed once paging ends, which also
        // removes it from the count seen by onScroll.
        footerView = inflater.inflate(R.layout.footer_view, null, false);

        // Starts with an empty array so addAdapterArray and the click handler have something to
        // read before any data arrives.
        salonArray = new JSONArray();
        latitude = instance.getIntent().getStringExtra("SALON_LAT_KEY");
        longitude = instance.getIntent().getStringExtra("SALON_LONG_KEY");
        
        launch_type = instance.getIntent().getStringExtra("LAUNCH_TYPE");

        salonListView.setEmptyView(empty);
        // addFooterView runs before any setAdapter call, which older ListView versions require.
        salonListView.addFooterView(footerView);

        jsonObjectList = new ArrayList<JSONObject>();
        // Not cancelable, so it stays until a getMakeupList callback or its offline branch
        // dismisses it. filterData dismisses SalonList.filterProgress instead.
        progressD = new ProgressDialog(instance, ProgressDialog.THEME_HOLO_DARK);
        progressD.setMessage("Loading...");
        progressD.setCancelable(false);
        progressD.show();

        // Show cached results first unless launched for nearby search
        if(!launch_type.equals("NEAR_BY"))
            initData();
        // Page 1 is always requested, even after cached rows are shown; its response replaces them
        // because page 1 resets salonArray.
        getMakeupList(pageNumber, false);

        salonListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Only a touch scroll counts; flings and programmatic scrolls do not set the flag.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            // totalItemCount includes the footer row. For example, 10 salons plus the footer give
            // 11; with firstVisibleItem 4 and visibleItemCount 7, 4+7 >= 11 sets loadMore.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mSelection = firstVisibleItem;
                if(userScrolled && (firstVisibleItem + visibleItemCount >= totalItemCount))
                    loadMore = true;

                // pageNumber is raised before the request, and the callbacks lower it again on
                // failure. isLoading keeps repeated onScroll calls from sending the same page
                // twice.
                if (loadMore && isMoreDataAvailable && !isLoading) {
                    loadMore = false;
                    pageNumber++;
                    if(!filter_mode)
                        getMakeupList(pageNumber, false);
                    else
                        filterData(pageNumber, filterType, gender, startTime, endTime, cardAvail);
                }
            }
        });

        // Lets the fragment add its own items to the host's options menu.
        setHasOptionsMenu(true);

        // Opens the detail screen for the clicked list item
        salonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A position past the end of the array, such as the footer row, makes getJSONObject
            // throw JSONException. The exception is caught, so no activity starts.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(instance, SalonDetail.class);
                try {
                    if(salonArray.length() > 0) {
                        if (adapterType.equals("salon")) {
                            intent.putExtra("SALON_INFO", salonArray.getJSONObject(position).toString());
                            intent.putExtra("SERVICE_ID", SERVICE_ID);
                        } else if (adapterType.equals("stylist")) {
                            // Stylist rows wrap their salon in a saloonResponse object, and the
                            // service id sent becomes, for example, "4;stylistSort".
                            intent.putExtra("SALON_INFO", stylistArray.getJSONObject(position).getJSONObject("saloonResponse").toString());
                            intent.putExtra("SERVICE_ID", SERVICE_ID + ";stylistSort");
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
     * Appends every element of array after the current contents of salonArray. For example, with
     * 10 rows held and 10 new ones, i runs from 10 to 19 and stores array[i-10] at index i. If an
     * element is not an object it is skipped, and the next put(index) pads that slot with null.
     */
    private void addAdapterArray(JSONArray array){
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
     * Reads the cached page 1 for this service and the current location. The key is the one
     * getMakeupList writes. If parsing throws, salonArray keeps its previous value and that array
     * is shown.
     */
    public void initData() {
        try {
            // Reloads preferences so the key uses the current locationId.
            Preferences.getInstance().load(instance);
            Cache.Entry entry = VolleySingleton.getInstance(instance).getRequestQueue().getCache().get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_LIST_SUB_URL + "/" + SERVICE_ID + "/" + Preferences.getInstance().locationId);
            if(entry == null)
                salonArray = null;
            else {
                System.out.println("data : " + new String(entry.data));
                salonArray = new JSONArray(new String(entry.data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // cached data was found
        if (salonArray != null) {
            // Cached rows count as a fresh page 1 of plain salon results, so paging and the list
            // are reset to match.
            isMoreDataAvailable = true;
            filter_mode = false;
            pageNumber = 1;
            adapterType = "salon";
            jsonObjectList = Utils.createListFromArray(salonArray);

            listViewAdapter = new SalonListViewAdapter(instance, salonArray);
            salonListView.setAdapter(listViewAdapter);
            listViewAdapter.notifyDataSetChanged();
        }
        else{
            // With no cache entry an empty array is put back, so later appends never run against
            // null.
            salonArray = new JSONArray();
        }
    }

    /**
     * Posts a form request for one page of salons. With cityChanged true the response replaces the
     * list even for pages after 1, and an empty result clears it. The pageNumber parameter shadows
     * the field, so the callbacks change the field through MakeupServiceFragment.this.
     */
    public void getMakeupList(final int pageNumber, final boolean cityChanged){

        RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_LIST_SUB_URL;

        StringRequest requestObject = new StringRequest (Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first so that even a parse failure lets the next scroll request
                        // a page.
                        isLoading = false;
                        try {
                            printDebugMarker();
                            responseObject = (new JSONObject(response));
                            System.out.println(responseObject.toString());
                            // A response counts as success only when its error object has
                            // errorCode 0; a missing error object throws and takes the catch path.
                            if (responseObject.getJSONObject("error")
                                    .has("errorCode")
                                    && responseObject.getJSONObject("error").getInt("errorCode") == 0) {

                                JSONArray dataArray = new JSONObject(response).getJSONArray("object");

                                if (dataArray != null && dataArray.length() > 0) {

                                    Preferences.getInstance().load(instance);

                                    // Only page 1 is cached, under the key initData reads.
                                    if(pageNumber == 1) {
                                        Cache.Entry entry = new Cache.Entry();
                                        entry.data = dataArray.toString().getBytes();
                                        VolleySingleton.getInstance(instance).getRequestQueue().getCache().put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_LIST_SUB_URL + "/" + SERVICE_ID + "/" + Preferences.getInstance().locationId, entry);

                                        // Fewer than 10 items on page 1 is taken as the last page.
                                        // For example, 7 items move the field from 1 to 0, turn
                                        // paging off and remove the footer.
                                        if (dataArray.length() < 10) {
                                            MakeupServiceFragment.this.pageNumber--;

                                            isMoreDataAvailable = false;
                                            loadMore = false;
                                            salonListView.removeFooterView(footerView);
                                        }
                                        isDataLoaded = true;
                                    }

                                    // Page 1 or a city change replaces the list instead of
                                    // appending. Setting listViewAdapter to null forces a new
                                    // adapter below.
                                    if(cityChanged || pageNumber == 1) {
                                        salonArray = new JSONArray();
                                        listViewAdapter = null;
                                    }

                                    // A page of 10 or more keeps paging on. A later page shorter
                                    // than 10 leaves the flag as it was, so the next scroll asks
                                    // for one more page: page 3 with 4 items is appended, page 4
                                    // comes back empty, the field returns to 3 and paging stops.
                                    if(dataArray.length() >= 10)
                                        isMoreDataAvailable = true;

                                    addAdapterArray(dataArray);
                                    adapterType = "salon";
                                    // Rebuilt from the whole array, so a later sort sees every
                                    // loaded page.
                                    jsonObjectList = Utils.createListFromArray(salonArray);

                                    // A new adapter jumps back to the saved position, while
                                    // updateArray on the existing adapter keeps the current scroll
                                    // position.
                                    if (listViewAdapter == null) {
                                        listViewAdapter = new SalonListViewAdapter(instance, salonArray);
                                        salonListView.setAdapter(listViewAdapter);
                                        listViewAdapter.notifyDataSetChanged();

                                        salonListView.setSelection(mSelection);
                                    } else {
                                        listViewAdapter.updateArray(salonArray);
                                        listViewAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // An empty result clears the list only after a city change;
                                    // otherwise the rows already shown stay.
                                    if(cityChanged) {
                                        salonArray = new JSONArray();
                                        listViewAdapter = new SalonListViewAdapter(instance, salonArray);
                                        salonListView.setAdapter(listViewAdapter);
                                        listViewAdapter.notifyDataSetChanged();
                                    }
                                    MakeupServiceFragment.this.pageNumber--;

                                    isMoreDataAvailable = false;
                                    loadMore = false;
                                    salonListView.removeFooterView(footerView);
                                }
                            } else {
                                loadMore = false;
                                // The message is read from the top-level errorMessage key, not
                                // from the error object.
                                Utils.showToast(instance, responseObject.getString("errorMessage"));
                            }

                            // Dismissed after every response that parses, whether or not the
                            // server reported an error.
                            progressD.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressD.dismiss();
                            Utils.showToast(instance, "Error fetching data, please try after sometime!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // For pages after 1 the field is rolled back, so the next scroll retries
                        // the same page; page 1 stays at 1.
                        isLoading = false;
                        if(pageNumber > 1)
                            MakeupServiceFragment.this.pageNumber--;
                        progressD.dismiss();
                        Utils.showToast(instance, "Error fetching data, please try after sometime!");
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
                Preferences.getInstance().load(instance);
                Map<String, String> params = new HashMap<String, String>();
                params.put("serviceId", SERVICE_ID);
                params.put("cityId", Preferences.getInstance().locationId);
                params.put("curr_lat", latitude);
                params.put("curr_Long", longitude);
                params.put("pageNo", Integer.toString(pageNumber));
                if(Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isEmailVerified)
                    params.put("userId", Preferences.getInstance().userId);
                return params;
            }
        };

        // 25 second timeout, one retry, Volley's default backoff multiplier.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // isLoading is set only when the request is actually queued. Offline, the page is rolled
        // back and the dialog closed, so a later scroll can try the same page again.
        if(Utils.isNetworkAvailable(instance)) {
            queue.add(requestObject);
            isLoading = true;
        } else {
            if(pageNumber > 1)
                this.pageNumber--;
            progressD.dismiss();
            Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    /**
     * Posts the filter arguments for one page of salons. A successful page 1 switches the fragment
     * into filter mode and stores the arguments for scroll paging; until then, the fields keep
     * their earlier values.
     */
    public void filterData(final int pageNumber, final String filterType, final String gender, final String startTime, final String endTime, final String cardAvail){

        RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FILTER_SALONS_SUB_URL;

        StringRequest requestObject = new StringRequest (Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        isLoading = false;
                        try {
                            printDebugMarker();
                            responseObject = (new JSONObject(response));
                            System.out.println(responseObject.toString());

                            if (responseObject.getJSONObject("error")
                                    .has("errorCode")
                                    && responseObject.getJSONObject("error").getInt("errorCode") == 0) {

                                JSONArray dataArray = new JSONObject(response).getJSONArray("object");

                                // An empty page 1 is accepted, so a filter with no matches clears
                                // the list and the empty view shows. An empty later page falls to
                                // the else branch.
                                if (dataArray != null && (dataArray.length() > 0 || pageNumber == 1)) {

                                    Preferences.getInstance().load(instance);

                                    if(pageNumber == 1) {
                                        filter_mode = true;
                                        // The field is reset to 1 because filtering starts a new
                                        // paging sequence, whatever page the plain list had
                                        // reached.
                                        MakeupServiceFragment.this.pageNumber = 1;
                                        MakeupServiceFragment.this.filterType = filterType;
                                        MakeupServiceFragment.this.gender = gender;
                                        MakeupServiceFragment.this.startTime = startTime;
                                        MakeupServiceFragment.this.endTime = endTime;
                                        MakeupServiceFragment.this.cardAvail = cardAvail;

                                        isDataLoaded = true;
                                        salonArray = new JSONArray();
                                        listViewAdapter = null;
                                    }

                                    addAdapterArray(dataArray);

                                    // Set regardless of page size, so filtered paging stops only
                                    // when a later page comes back empty.
                                    isMoreDataAvailable = true;
                                    adapterType = "salon";
                                    jsonObjectList = Utils.createListFromArray(salonArray);

                                    if (listViewAdapter == null) {
                                        listViewAdapter = new SalonListViewAdapter(instance, salonArray);
                                        salonListView.setAdapter(listViewAdapter);
                                        listViewAdapter.notifyDataSetChanged();

                                        salonListView.setSelection(mSelection);
                                    } else {
                                        listViewAdapter.updateArray(salonArray);
                                        listViewAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // An empty later page rolls the field back and ends paging.
                                    MakeupServiceFragment.this.pageNumber--;

                                    isMoreDataAvailable = false;
                                    loadMore = false;
                                    salonListView.removeFooterView(footerView);
                                }
                            } else {
                                loadMore = false;
                                Utils.showToast(instance, responseObject.getString("errorMessage"));
                            }
                            // Filter requests report progress through SalonList.filterProgress
                            // rather than progressD, and it may be null.
                            if(SalonList.filterProgress != null)
                                SalonList.filterProgress.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(SalonList.filterProgress != null)
                                SalonList.filterProgress.dismiss();
                            Utils.showToast(instance, "Error fetching data, please try after sometime!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        // Same rollback as getMakeupList: a failed later page is retried on the
                        // next scroll.
                        if(pageNumber > 1)
                            MakeupServiceFragment.this.pageNumber--;
                        if(SalonList.filterProgress != null)
                            SalonList.filterProgress.dismiss();

                        Utils.showToast(instance, "Error fetching data, please try after sometime!");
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
                // Reloads preferences for cityId and the login state. The other values are the
                // captured arguments of this call.
                Preferences.getInstance().load(instance);
                Map<String, String> params = new HashMap<String, String>();
                params.put("serviceId", SERVICE_ID);
                params.put("cityId", Preferences.getInstance().locationId);
                params.put("filterBy", filterType);
                params.put("gender", gender);
                params.put("startTime", startTime);
                params.put("endTime", endTime);
                params.put("credirCardAvl", cardAvail);
                params.put("pageNo", Integer.toString(pageNumber));

                if(Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isEmailVerified)
                    params.put("userId", Preferences.getInstance().userId);

                return params;
            }
        };

        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if(Utils.isNetworkAvailable(instance)) {
            queue.add(requestObject);
            isLoading = true;
        } else {
            if(pageNumber > 1)
                this.pageNumber--;
            if(SalonList.filterProgress != null)
                SalonList.filterProgress.dismiss();
            Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    /**
     * Shows the cached favourite stylist list for this service and location, if one exists, and
     * turns off paging while stylists are shown.
     */
    public void initStylistData() {
        try {
            Preferences.getInstance().load(instance);
            // The key follows the same pattern as the salon cache, but with the stylist URL, so
            // the two lists never overwrite each other.
            Cache.Entry entry = VolleySingleton.getInstance(instance).getRequestQueue().getCache().get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FAV_STYLIST_SUB_URL + "/" + SERVICE_ID + "/" + Preferences.getInstance().locationId);
            if(entry == null)
                stylistArray = null;
            else
                stylistArray = new JSONArray(new String(entry.data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // cached data was found
        if (stylistArray != null) {
            isMoreDataAvailable = false;
            adapterType = "stylist";

            stylistAdapter = new FavStylistAdapter(instance, stylistArray);
            salonListView.setAdapter(new FavStylistAdapter(instance, stylistArray));
            stylistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches favourite stylists, caches the whole array and switches the list to stylist mode.
     * Unlike the salon requests, it touches neither isLoading nor pageNumber and shows no progress
     * dialog.
     */
    public void getStylistList(){

        RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FAV_STYLIST_SUB_URL;

        StringRequest requestObject = new StringRequest (Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            printDebugMarker();
                            responseObject = (new JSONObject(response));
                            System.out.println(responseObject.toString());
                            if (responseObject.getJSONObject("error")
                                    .has("errorCode")
                                    && responseObject.getJSONObject("error").getInt("errorCode") == 0) {

                                stylistArray = new JSONObject(response).getJSONArray("object");

                                // Any non-null array passes this test, so an empty list is cached
                                // and shown too.
                                if (stylistArray != null && stylistArray.length() >= 0) {

                                    Preferences.getInstance().load(instance);
                                    Cache.Entry entry = new Cache.Entry();
                                    entry.data = stylistArray.toString().getBytes();
                                    VolleySingleton.getInstance(instance).getRequestQueue().getCache().put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FAV_STYLIST_SUB_URL + "/" + SERVICE_ID + "/" + Preferences.getInstance().locationId, entry);

                                    isMoreDataAvailable = false;
                                    adapterType = "stylist";

                                    salonListView.invalidateViews();
                                    stylistAdapter = new FavStylistAdapter(instance, stylistArray);
                                    salonListView.setAdapter(new FavStylistAdapter(instance, stylistArray));
                                    stylistAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Utils.showToast(instance, responseObject.getString("errorMessage"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(instance, "Error fetching data, please try after sometime!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showToast(instance, "Error fetching data, please try after sometime!");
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
                Preferences.getInstance().load(instance);
                Map<String, String> params = new HashMap<String, String>();
                params.put("serviceId", SERVICE_ID);
                params.put("cityId", Preferences.getInstance().locationId);
                // userId is sent on every request here, whatever the login state.
                params.put("userId", Preferences.getInstance().userId);
                return params;
            }
        };

        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // When offline, only a toast is shown; no state changes.
        if(Utils.isNetworkAvailable(instance))
            queue.add(requestObject);
        else {
            Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    /**
     * Prints a fixed marker to standard output before each response is parsed.
     */
    private void printDebugMarker(){
        System.out.println("abc");
    }
}
