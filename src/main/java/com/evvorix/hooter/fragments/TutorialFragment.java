/*
 * Shows a paged, scrollable list of tutorial providers. The data comes from POST requests on a
 * shared Volley queue, and the list can switch to a filtered mode or be re-sorted in place.
 * onCreateView sets up the list and shows a blocking progress dialog, optionally seeds the rows
 * from the cached first page, and then requests page 1. A scroll listener requests further pages
 * while isMoreDataAvailable is set and no request is in flight. Both fetch paths append each page
 * to salonArray, rebuild jsonObjectList from it, and either refresh the adapter or create a new
 * one. pageNumber is raised before a scroll-triggered request and lowered again on empty, failed
 * or offline outcomes, so the next scroll asks for the same page.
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
import com.evvorix.hooter.adapter.TutorialsAdapter;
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

public class TutorialFragment extends Fragment {

    private String latitude,
            longitude;

    /**
     * List form of salonArray's entries, rebuilt after every append; the sort methods reorder it
     * and then copy it back into salonArray.
     */
    private List<JSONObject> jsonObjectList;
    /**
     * Backing data for the adapter and for item clicks; a row's position is used directly as an
     * index into this array.
     */
    private JSONArray salonArray;

    private TutorialsAdapter listViewAdapter;
    private ListView salonListView;
    private FragmentActivity instance;
    private JSONObject responseObject;
    /**
     * Shown in onCreateView and dismissed by the outcomes of getTutorialsList; filtered requests
     * dismiss SalonList.filterProgress instead.
     */
    private ProgressDialog progressD;
    private View footerView ;

    /**
     * Set only once the user touch-scrolls, so reaching the list end during the first layout does
     * not start a page load.
     */
    private boolean userScrolled = false;
    /**
     * pageNumber is the last page requested, starting at 1; mSelection is the first visible row,
     * restored after a new adapter is set.
     */
    private int pageNumber = 1, mSelection;
    /**
     * isMoreDataAvailable gates scroll paging; loadMore latches that the end of the list was
     * reached until a request consumes it.
     */
    private boolean isMoreDataAvailable = true, loadMore = false;
    /**
     * True between enqueuing a request and receiving its response, which keeps the scroll listener
     * from firing duplicate page requests.
     */
    private boolean isLoading = false;
    /**
     * filter_mode chooses whether scroll paging calls filterData with the saved criteria or
     * getTutorialsList.
     */
    private boolean isDataLoaded = false, filter_mode = false;
    /**
     * The filter criteria are saved when a page-1 filter response succeeds, and reused for later
     * filtered pages.
     */
    private String filterType, gender, cardAvail, startTime, endTime, launch_type;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity; every later
        // intent read, queue lookup and toast goes through this reference.
        instance = (FragmentActivity) activity;
    }

    /**
     * Returns the live list field itself, which is replaced after each page arrives.
     */
    public List<JSONObject> getSalonList() {
        return jsonObjectList;
    }

    public JSONArray getSalonArray() {
        return salonArray;
    }

    /**
     * Sorts the loaded rows in place and turns paging off, since a later page would be appended
     * after the sorted rows. salonArray is rebuilt from the sorted list and given a new adapter,
     * so that click positions match the new order.
     */
    public void sortByDistance(){
        Collections.sort(jsonObjectList, new OfferTutsDistanceComparator());
        isMoreDataAvailable = false ;
        salonArray = new JSONArray(jsonObjectList) ;
        salonListView.invalidateViews();
        listViewAdapter = new TutorialsAdapter(instance, salonArray);
        salonListView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as sortByDistance, using the rating comparator.
     */
    public void sortByRating(){
        Collections.sort(jsonObjectList, new OfferTutsRatingComparator());
        isMoreDataAvailable = false ;
        salonArray = new JSONArray(jsonObjectList) ;
        salonListView.invalidateViews();
        listViewAdapter = new TutorialsAdapter(instance, salonArray);
        salonListView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
        salonListView = (ListView) rootView.findViewById(R.id.dataList);
        View empty = rootView.findViewById(R.id.empty);
        // The footer is inflated without a parent and then added as the trailing loading row.
        footerView = inflater.inflate(R.layout.footer_view, null, false);

        // Starts from an empty array, so that appends and clicks have an array to work on before
        // any response arrives.
        salonArray = new JSONArray();

        latitude = instance.getIntent().getStringExtra("SALON_LAT_KEY");
        longitude = instance.getIntent().getStringExtra("SALON_LONG_KEY");
        // LAUNCH_TYPE must be present in the intent; the equals call below throws
        // NullPointerException if it is absent.
        launch_type = instance.getIntent().getStringExtra("LAUNCH_TYPE") ;
        salonListView.setEmptyView(empty);
        // The footer is added before any adapter is set, which older ListView versions require.
        salonListView.addFooterView(footerView);
        jsonObjectList = new ArrayList<JSONObject>();

        progressD = new ProgressDialog(instance, ProgressDialog.THEME_HOLO_DARK);
        progressD.setMessage("Loading...");
        progressD.setCancelable(false);
        // Not cancelable; getTutorialsList dismisses it on success, on parse or network error, or
        // when offline.
        progressD.show();

        // Unless launched as NEAR_BY, the cached first page is shown at once; the page-1 fetch
        // below still runs and replaces it.
        if (!launch_type.equals("NEAR_BY")) {
            initData();
        }
        getTutorialsList(pageNumber, false);

        salonListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // A touch scroll only sets the flag; the load decision is made in onScroll.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            // End detection counts the footer row in totalItemCount, e.g. first visible 5 plus 6
            // visible gives 11 >= 11 total, so loadMore latches.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mSelection = firstVisibleItem ;
                if (userScrolled && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore = true;
                }
                // The page number is raised before the request; each fetch path lowers it again if
                // the page turns out empty, fails or cannot be sent.
                if (loadMore && isMoreDataAvailable && !isLoading) {
                    loadMore = false;
                    pageNumber++;
                    if (!filter_mode) {
                        getTutorialsList(pageNumber, false);
                    } else {
                        filterData(pageNumber, filterType, gender, startTime, endTime, cardAvail);
                    }
                }
            }
        });

        setHasOptionsMenu(true);

        salonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicking the footer gives a position one past the last entry, so getJSONObject
                // throws a JSONException, which the catch logs.
                Intent salonDetail = new Intent(instance, SalonDetail.class);
                try {
                    // Only the nested "saloonResponse" object is passed on, as a JSON string.
                    salonDetail.putExtra("SALON_INFO", salonArray.getJSONObject(position).getJSONObject("saloonResponse").toString());
                    salonDetail.putExtra("SERVICE_ID", "tutorials");
                    startActivity(salonDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    // Appends the given items to the end of salonArray
    private void addAdapterArray(JSONArray data) {
        // Maps new indexes to data indexes, e.g. with 10 existing rows and 5 new ones, k runs
        // 10..14 and reads data 0..4; an entry that is not an object is logged and skipped.
        int l = salonArray.length();
        for (int k = l; k < (data.length() + l); k++) {
            try {
                salonArray.put(k, data.getJSONObject(k - l));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads page 1 from the Volley cache under base URL + "/" + locationId, the same key
     * getTutorialsList writes. Preferences are loaded first so that locationId is current. On a
     * miss salonArray is briefly null and then reset to an empty array. If the cached bytes fail
     * to parse, the exception is logged and the existing array is kept and shown.
     */
    public void initData() {
        try {
            Preferences.getInstance().load(instance);
            Cache cache = VolleySingleton.getInstance(instance).getRequestQueue().getCache();
            Cache.Entry entry = cache.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_TUTORIAL_LIST_SUB_URL + "/" + Preferences.getInstance().locationId);
            if (entry == null) {
                salonArray = null;
            } else {
                salonArray = new JSONArray(new String(entry.data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A cache hit restarts unfiltered paging from page 1.
        if (salonArray != null) {
            isMoreDataAvailable = true;
            filter_mode = false;
            pageNumber = 1;
            jsonObjectList = Utils.createListFromArray(salonArray);
            listViewAdapter = new TutorialsAdapter(instance, salonArray);
            salonListView.setAdapter(listViewAdapter);
            listViewAdapter.notifyDataSetChanged();
        } else {
            salonArray = new JSONArray();
        }
    }

    /**
     * Posts cityId, userId and pageNo as a form body. A reply is accepted when error.errorCode is
     * 0, and the rows are read from "object". Inside the callbacks, pageNumber is the final
     * parameter holding the requested page, while TutorialFragment.this.pageNumber is the paging
     * field. A page with fewer than 10 rows is treated as the last one.
     */
    public void getTutorialsList(final int pageNumber, final boolean cityChanged) {
        RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_TUTORIAL_LIST_SUB_URL ;
        StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first, so a later scroll can fetch again even if parsing below throws.
                isLoading = false;
                try {
                    printDebugMarker();
                    responseObject = new JSONObject(response);
                    System.out.println(responseObject.toString());
                    if (responseObject.getJSONObject("error").has("errorCode")
                            && responseObject.getJSONObject("error").getInt("errorCode") == 0) {
                        final JSONArray dataArray = new JSONObject(response).getJSONArray("object");
                        if (dataArray != null && dataArray.length() > 0) {
                            Preferences.getInstance().load(instance);
                            // Only page 1 is written to the cache, for initData to read on a later
                            // launch.
                            if (pageNumber == 1) {
                                final Cache.Entry entry = new Cache.Entry();
                                entry.data = dataArray.toString().getBytes();
                                Cache cache = VolleySingleton.getInstance(instance).getRequestQueue().getCache();
                                cache.put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SALON_TUTORIAL_LIST_SUB_URL + "/" + Preferences.getInstance().locationId, entry);
                                // A short first page ends paging at once, e.g. 7 rows: the paging
                                // flags are cleared and the footer is removed.
                                if (dataArray.length() < 10) {
                                    TutorialFragment.this.pageNumber--;
                                    isMoreDataAvailable = false;
                                    loadMore = false;
                                    salonListView.removeFooterView(footerView);
                                }
                                isDataLoaded = true;
                            }
                            // Page 1 or a city change drops the rows collected so far; nulling the
                            // adapter makes the branch below build a fresh one.
                            if (cityChanged || pageNumber == 1) {
                                salonArray = new JSONArray();
                                listViewAdapter = null;
                            }
                            // A full page of 10 or more rows keeps paging on.
                            if (dataArray.length() >= 10) {
                                isMoreDataAvailable = true;
                            }
                            addAdapterArray(dataArray);
                            jsonObjectList = Utils.createListFromArray(salonArray);
                            // A new adapter restores the scroll position from mSelection;
                            // otherwise the grown array is passed to the existing adapter.
                            if (listViewAdapter == null) {
                                listViewAdapter = new TutorialsAdapter(instance, salonArray);
                                salonListView.setAdapter(listViewAdapter);
                                listViewAdapter.notifyDataSetChanged();
                                salonListView.setSelection(mSelection);
                            } else {
                                listViewAdapter.updateArray(salonArray);
                                listViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page clears the list only on a city change. In every empty
                            // case the page increment is undone and paging stops, e.g. an empty
                            // page 3 sets the field back to 2 and removes the footer.
                            if (cityChanged) {
                                salonArray = new JSONArray();
                                listViewAdapter = new TutorialsAdapter(instance, salonArray);
                                salonListView.setAdapter(listViewAdapter);
                                listViewAdapter.notifyDataSetChanged();
                            }
                            TutorialFragment.this.pageNumber--;
                            isMoreDataAvailable = false;
                            loadMore = false;
                            salonListView.removeFooterView(footerView);
                        }
                    } else {
                        // A non-zero errorCode shows the top-level "errorMessage" text and clears
                        // the end-of-list latch.
                        loadMore = false;
                        Utils.showToast(instance, responseObject.getString("errorMessage"));
                    }
                    // Dismissed after success or a server error; the catch below dismisses it on
                    // parse failure.
                    progressD.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressD.dismiss();
                    Utils.showToast(instance, "Error fetching data, please try after sometime!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP error the increment is undone only for pages after the
                // first, so the field never drops below 1 here.
                isLoading = false;
                if (pageNumber > 1)
                    TutorialFragment.this.pageNumber--;
                progressD.dismiss();
                Utils.showToast(instance, "Error fetching data, please try after sometime!");
            }
        }) {

            // Declares the body as form-encoded; getParams supplies its fields.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded") ;
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Preferences are reloaded when Volley builds the body, so the city and user sent
                // are the ones current at send time.
                Preferences.getInstance().load(instance);
                Map<String, String> params = new HashMap<String, String>();
                params.put("cityId", Preferences.getInstance().locationId);
                params.put("userId", Preferences.getInstance().userId);
                // Uses the captured requested page, not the field.
                params.put("pageNo", Integer.toString(pageNumber));
                return params;
            }
        };
        // 25-second timeout, one retry, default backoff multiplier.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When offline nothing is enqueued and isLoading stays false; the increment is undone and
        // the dialog is dismissed.
        if (Utils.isNetworkAvailable(instance)) {
            queue.add(requestObject);
            isLoading = true;
        } else {
            if (pageNumber > 1)
                this.pageNumber--;
            progressD.dismiss();
            Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    /**
     * Posts the filter criteria to the filter endpoint using the same response envelope. A
     * successful page-1 reply switches the fragment into filter mode and stores the criteria, so
     * the scroll listener can request later pages with them. Progress is reported through
     * SalonList.filterProgress rather than progressD.
     */
    public void filterData(final int pageNumber, final String filterType, final String gender,
                           final String startTime, final String endTime, final String cardAvail) {
        RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.FILTER_SALONS_SUB_URL ;
        StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isLoading = false;
                try {
                    printDebugMarker();
                    responseObject = new JSONObject(response);
                    System.out.println(responseObject.toString());
                    if (responseObject.getJSONObject("error").has("errorCode")
                            && responseObject.getJSONObject("error").getInt("errorCode") == 0) {
                        final JSONArray dataArray = new JSONObject(response).getJSONArray("object");
                        // Page 1 is accepted even when empty, so the list is cleared and the empty
                        // view shows; an empty later page ends paging instead.
                        if (dataArray != null && (dataArray.length() > 0 || pageNumber == 1)) {
                            Preferences.getInstance().load(instance);
                            if (pageNumber == 1) {
                                filter_mode = true;
                                // A new filter restarts paging at page 1.
                                TutorialFragment.this.pageNumber = 1;
                                TutorialFragment.this.filterType = filterType;
                                TutorialFragment.this.gender = gender;
                                TutorialFragment.this.startTime = startTime;
                                TutorialFragment.this.endTime = endTime;
                                TutorialFragment.this.cardAvail = cardAvail;
                                isDataLoaded = true;
                                salonArray = new JSONArray();
                                listViewAdapter = null;
                            }
                            addAdapterArray(dataArray);
                            // Unlike the unfiltered path, paging stays on whatever the page size
                            // is, and stops only when an empty page arrives.
                            isMoreDataAvailable = true;
                            jsonObjectList = Utils.createListFromArray(salonArray);
                            if (listViewAdapter == null) {
                                listViewAdapter = new TutorialsAdapter(instance, salonArray);
                                salonListView.setAdapter(listViewAdapter);
                                listViewAdapter.notifyDataSetChanged();
                                salonListView.setSelection(mSelection);
                            } else {
                                listViewAdapter.updateArray(salonArray);
                                listViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Undoes the scroll increment, e.g. an empty filtered page 4 sets the
                            // field back to 3.
                            TutorialFragment.this.pageNumber--;
                            isMoreDataAvailable = false;
                            loadMore = false;
                            salonListView.removeFooterView(footerView);
                        }
                    } else {
                        loadMore = false;
                        Utils.showToast(instance, responseObject.getString("errorMessage"));
                    }
                    // The dialog belongs to SalonList and may be absent, hence the null check on
                    // each exit path.
                    if (SalonList.filterProgress != null) {
                        SalonList.filterProgress.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (SalonList.filterProgress != null) {
                        SalonList.filterProgress.dismiss();
                    }
                    Utils.showToast(instance, "Error fetching data, please try after sometime!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoading = false;
                // As in getTutorialsList, the increment is undone only for pages after the first.
                if (pageNumber > 1)
                    TutorialFragment.this.pageNumber--;
                if (SalonList.filterProgress != null) {
                    SalonList.filterProgress.dismiss();
                }
                Utils.showToast(instance, "Error fetching data, please try after sometime!");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded") ;
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Preferences.getInstance().load(instance);
                Map<String, String> params = new HashMap<String, String>();
                // serviceId is fixed to "tutorials"; the "credirCardAvl" key is sent exactly as
                // spelled.
                params.put("serviceId", "tutorials");
                params.put("cityId", Preferences.getInstance().locationId);
                params.put("filterBy", filterType);
                params.put("gender", gender);
                params.put("startTime", startTime);
                params.put("endTime", endTime);
                params.put("credirCardAvl", cardAvail);
                params.put("pageNo", Integer.toString(pageNumber));
                // userId is sent only for a Facebook login or a verified email.
                if (Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isEmailVerified) {
                    params.put("userId", Preferences.getInstance().userId);
                }
                return params;
            }
        };
        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When offline, only the increment is undone and the filter dialog is dismissed; the
        // current rows and filter state are left unchanged.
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
     * Prints a fixed marker to standard output at the start of each response handler.
     */
    private void printDebugMarker() {
        System.out.println("abc");
    }
}
