/*
 * Searches the server for salons offering one service category, shows the results in a list, and
 * opens a detail screen when a row is tapped. The host activity captured in onAttach is the
 * context for the dialog, the Volley queue, toasts and intents, so it must be attached before
 * onCreateView runs. onCreateView reads the search arguments, shows a blocking progress dialog and
 * starts getSalonList. Its callbacks replace searchArray, bind it to the list through
 * SalonListViewAdapter and dismiss the dialog. The click listener reads that same searchArray, and
 * onDestroyView cancels the pending request by its tag.
 */
package com.evvorix.hooter.searchfragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.hooter.R;
import com.evvorix.hooter.SalonDetail;
import com.evvorix.hooter.adapter.SalonListViewAdapter;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAndBodyServiceFragment extends Fragment {

    private View rootView;
    private static String latitude;
    private static String longitude;
    private SalonListViewAdapter listViewAdapter;
    private ListView salonListView;
    private ProgressDialog progressD;
    /**
     * Shared by the response callback, which replaces it, and the row click listener, which
     * indexes it by position. It starts empty, so taps before a reply do nothing.
     */
    private JSONArray searchArray;
    /**
     * Sent as the serviceId form field on every search from this fragment; HairServiceFragment and
     * MakeupServiceFragment send other values.
     */
    public static final String SERVICE_ID = "2";
    private FragmentActivity instance;

    /**
     * Filled from the arguments bundle in onCreateView and sent in getParams, where searchKey
     * decides which role each value plays.
     */
    private String searchValue;
    private String searchKey;
    private String searchHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a FragmentActivity.
        instance = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
        salonListView = (ListView) rootView.findViewById(R.id.dataList);
        View emptyView = rootView.findViewById(R.id.empty);
        searchArray = new JSONArray();
        progressD = new ProgressDialog(instance, ProgressDialog.THEME_HOLO_DARK);
        progressD.setMessage("Loading...");
        progressD.setCancelable(false);

        // getArguments() must be non-null and contain searchKey, because the equals call below
        // dereferences it; a missing key gives a NullPointerException.
        searchKey = getArguments().getString("searchKey");
        searchValue = getArguments().getString("searchValue");
        searchHelper = getArguments().getString("searchHelper");

        // A name search gets its own empty-list message; other keys keep the text the layout
        // defines.
        if(searchKey.equals("saloon_name")) {
            ((TextView) emptyView).setText("Selected service is not available at this outlet!");
        }

        latitude = instance.getIntent().getStringExtra("SALON_LAT_KEY");
        longitude = instance.getIntent().getStringExtra("SALON_LONG_KEY");
        salonListView.setEmptyView(emptyView);
        ArrayList<HashMap<String, String>> salonList = new ArrayList<HashMap<String, String>>();
        // The dialog cannot be cancelled, so it blocks the screen until a callback or the offline
        // branch in getSalonList dismisses it.
        progressD.show();
        getSalonList();
        setHasOptionsMenu(true);
        salonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent salonIntent = new Intent(instance, SalonDetail.class);
                try {
                    // The position indexes searchArray directly. The detail screen receives the
                    // whole row as a JSON string, and the literal "search" as its service marker
                    // rather than SERVICE_ID.
                    if(searchArray.length() > 0) {
                        salonIntent.putExtra("SALON_INFO", searchArray.getJSONObject(position).toString());
                        salonIntent.putExtra("SERVICE_ID", "search");
                        startActivity(salonIntent);
                    }
                } catch (JSONException e) {
                    // getJSONObject throws if the element at that position is not an object; the
                    // tap is then dropped after the stack trace.
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every queued request tagged with this fragment, so Volley delivers no callback
        // that would touch the destroyed list. The dialog is dismissed in case it is still
        // showing.
        VolleySingleton.getInstance(instance).getRequestQueue().cancelAll(this);
        progressD.dismiss();
    }

    public void getSalonList() {
        RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SEARCH_SALON_SUB_URL;
        StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        printDebugMarker();
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            System.out.println(responseObject.toString());
                            // Success requires an "error" object whose errorCode is 0. A reply
                            // without an "error" object throws and lands in the catch below.
                            if (responseObject.getJSONObject("error").has("errorCode") && responseObject.getJSONObject("error").getInt("errorCode") == 0) {
                                // getJSONArray throws if "object" is absent, which ends in the
                                // generic toast. An empty array is still bound, which lets the
                                // list show its empty view.
                                searchArray = responseObject.getJSONArray("object");
                                if (searchArray != null && searchArray.length() >= 0) {
                                    listViewAdapter = new SalonListViewAdapter(instance, searchArray);
                                    salonListView.setAdapter(listViewAdapter);
                                }
                            } else {
                                // The message is read from the top level, not from inside "error".
                                // If it is missing, the catch shows the generic toast instead.
                                Utils.showToast(instance, responseObject.getString("errorMessage"));
                            }
                            // Every way out of this callback dismisses the dialog, matching the
                            // show() call in onCreateView.
                            progressD.dismiss();
                        } catch (JSONException e) {
                            printDebugMarker();
                            e.printStackTrace();
                            progressD.dismiss();
                            Utils.showToast(instance, "Error fetching data, please try after sometime!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                printDebugMarker();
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
                // Reloads saved preferences before each body is built, so cityId and userId
                // reflect the values stored at send time.
                Preferences.getInstance().load(instance);
                Map<String, String> params = new HashMap<String, String>();
                params.put("cityId", Preferences.getInstance().locationId);
                params.put("searchKey", searchKey);
                params.put("serviceId", SERVICE_ID);
                // An address search swaps the two arguments: with searchValue "A" and searchHelper
                // "B", the server receives searchValue=B and searchHelper=A. A name search sends
                // both unchanged, and any other key sends only searchValue.
                if(searchKey.equals("saloon_address")) {
                    params.put("searchValue", searchHelper);
                    params.put("searchHelper", searchValue);
                }else if(searchKey.equals("saloon_name")) {
                    params.put("searchValue", searchValue);
                    params.put("searchHelper", searchHelper);
                }else {
                    params.put("searchValue", searchValue);
                }
                params.put("userId", Preferences.getInstance().userId);
                return params;
            }
        };
        // The first attempt times out after 25000 ms, and one retry follows. With Volley's default
        // backoff multiplier of 1, the retry waits 25000 + 25000 = 50000 ms, so a failure can take
        // about 75 s to reach onErrorResponse.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is what lets onDestroyView cancel this request.
        stringReq.setTag(this);
        // When offline the request is never queued, so the dialog has to be dismissed here or it
        // would stay up.
        if (Utils.isNetworkAvailable(instance))
            queue.add(stringReq);
        else {
            progressD.dismiss();
            Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    /**
     * Writes a fixed marker to standard output at the start of each response and error callback.
     */
    private void printDebugMarker(){
        System.out.println("abc");
    }
}
