/*
 * Binds a JSON array of stylists to grid cells and lets the user toggle each stylist as a favorite
 * on the server. getView fills each recycled cell from the item at its position and attaches a
 * click listener. The listener reads that item's faborateFlag, picks the opposite state and hands
 * it to addToFavorites. addToFavorites posts the state for the logged-in user; on success it
 * updates the cell and writes the new flag back into the array, so the array stays the source for
 * later binds and taps. The stylistId and isStylistFavorited fields are shared by all cells and
 * are rewritten on every bind and tap.
 */
package com.evvorix.hooter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.hooter.R;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.CircleTransform;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;
import com.evvorix.hooter.vo.CheckInVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StylistGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Each element must carry styListImgUrl, faborateFlag, stylishId, stylistName and
     * stylistFabCount; getString throws JSONException on a missing key, which leaves the rest of
     * that cell unbound.
     */
    private JSONArray stylistArray;
    private Context context;
    private int stylistPos;
    private String sourceId;
    private String stylistSourceId;
    /**
     * Holds the id of whichever row was bound or tapped last, so it refers to the tapped row only
     * between the click handler and addToFavorites.
     */
    private String stylistId;
    private String salonId;
    private String serviceName;
    private LinkedHashMap<String, String> lastViewList;
    private CheckInVO checkinVO;
    /**
     * Y or N; the click handler sets it to the state being requested, and addToFavorites sends it
     * as fabFlag.
     */
    private String isStylistFavorited;

    public StylistGridAdapter(Context context, JSONArray stylistArray, String sourceId, String stylistSourceId, String salonId, String serviceName, String stylistPosition) {
        this.context = context;
        this.stylistArray = stylistArray;
        this.sourceId = sourceId;
        this.stylistSourceId = stylistSourceId;
        this.salonId = salonId;
        this.serviceName = serviceName;
        // Any value other than exactly "Senior" maps to 1; a null stylistPosition throws
        // NullPointerException here.
        if (stylistPosition.equals("Senior")) stylistPos = 0;
        else stylistPos = 1;
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
    }

    public int getCount() {
        return stylistArray.length();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // views are cached in a Holder kept as the tag; recycled cells reuse that Holder and are
        // fully rebound below.
        if(convertView == null)
        {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.stylist_grid_item, null);

            holder.stylistItem = (ImageView)convertView.findViewById(R.id.stylistItemImage);
            holder.stylistFavButton = (ImageView) convertView.findViewById(R.id.stylistFavButton);
            holder.stylistReviewCount = (TextView) convertView.findViewById(R.id.stylistReviewCount);
            holder.stylistReviewCount.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.stylistName = (TextView) convertView.findViewById(R.id.stylistName);
            holder.stylistName.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

            convertView.setTag(holder);
        }
        else {
            holder = (Holder)convertView.getTag();
        }

        try {
            // The image loads asynchronously; the default profile drawable shows while it loads
            // and if it fails, and CircleTransform crops the result to a circle.
            Picasso.with(context).load(stylistArray.getJSONObject(position).getString("styListImgUrl")).error(R.drawable.ic_profilepage_pic).placeholder(R.drawable.ic_profilepage_pic).transform(new CircleTransform()).into(holder.stylistItem);

            // A missing favorite arrives as the text "null" (getString's rendering of a JSON null)
            // or as "N"; both show the outline icon, and any other value shows the filled one.
            if(stylistArray.getJSONObject(position).getString("faborateFlag").equals("null") || stylistArray.getJSONObject(position).getString("faborateFlag").equals("N"))
                holder.stylistFavButton.setBackgroundResource(R.drawable.ic_stylist_favorite);
            else
                holder.stylistFavButton.setBackgroundResource(R.drawable.ic_stylist_favoritefill);

            stylistId = stylistArray.getJSONObject(position).getString("stylishId");
            if(stylistArray.getJSONObject(position).getString("faborateFlag") != null && !stylistArray.getJSONObject(position).getString("faborateFlag").equals("N") && !stylistArray.getJSONObject(position).getString("faborateFlag").equals("null"))
                isStylistFavorited = "Y";
            else
                isStylistFavorited = "N";

            holder.stylistName.setText(stylistArray.getJSONObject(position).getString("stylistName"));

            holder.stylistFavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the id and flag fields are shared, so take them from the tapped item
                    try {
                        stylistId = stylistArray.getJSONObject(position).getString("stylishId");
                        String flag = stylistArray.getJSONObject(position).getString("faborateFlag");
                        isStylistFavorited = (flag != null && !flag.equals("N") && !flag.equals("null")) ? "Y" : "N";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Flips to the requested state before the call: an item flagged N sends Y to
                    // add the favorite, and an item flagged Y sends N to remove it.
                    if(isStylistFavorited.equals("N")) {
                        isStylistFavorited = "Y";
                        addToFavorites(position, holder.stylistFavButton, holder.stylistReviewCount);
                    } else if(isStylistFavorited.equals("Y")) {
                        isStylistFavorited = "N";
                        addToFavorites(position, holder.stylistFavButton, holder.stylistReviewCount);
                    }
                }
            });

            // Shows the count from the array; after a successful toggle it is replaced with the
            // server's count.
            holder.stylistReviewCount.setText(stylistArray.getJSONObject(position).getString("stylistFabCount") + " favorites");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Called only from the click handler, after stylistId and isStylistFavorited are set for the
     * tapped item; favImage and reviewCount are that cell's views, updated when the response
     * arrives.
     */
    private void addToFavorites(final int position, final ImageView favImage, final TextView reviewCount) {
        Preferences.getInstance().load(context);
        // An empty userId after loading preferences means no one is logged in, so nothing is sent.
        if(Preferences.getInstance().userId.equals("")) {
            Utils.showToast(context, "You need to be logged in to do this!");
        } else {
            // Takes a snapshot of the shared fields now, because binding or tapping other cells
            // may overwrite them before getParams or the response runs.
            final String fabFlag = isStylistFavorited, stylishId = stylistId;
            RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
            String postURL = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.ADD_TO_FAVORITE_SUB_URL;

            StringRequest favoriteRequest = new StringRequest(Request.Method.POST, postURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            printDebugMarker();

                            try {
                                JSONObject serviceResponse = new JSONObject(response);
                                System.out.println(serviceResponse.toString());
                                // Success is an error object whose errorCode is the string "0"; a
                                // response with no error object throws JSONException, which is
                                // only printed.
                                if(serviceResponse.getJSONObject("error").has("errorCode") && serviceResponse.getJSONObject("error").getString("errorCode").equals("0")) {
                                    Preferences.getInstance().load(context);
                                    // Saves the isUserReviewChanged preference as true, for any
                                    // code that reads it.
                                    Preferences.getInstance().isUserReviewChanged = true;
                                    Preferences.getInstance().save(context);
                                    Utils.showToast(context, serviceResponse.getJSONObject("error").getString("errorMessage"));
                                    if(fabFlag.equals("Y")) {
                                        isStylistFavorited = "N";
                                        favImage.setBackgroundResource(R.drawable.ic_stylist_favoritefill);
                                        // The object field holds the new favorite count, so "12"
                                        // is shown as "12 favorites".
                                        reviewCount.setText(serviceResponse.getString("object") + " favorites");
                                        // Writes the flag back so the next bind or tap of this
                                        // position sees the new state.
                                        stylistArray.getJSONObject(position).put("faborateFlag", "Y");
                                    }
                                    else if(fabFlag.equals("N")) {
                                        isStylistFavorited = "Y";
                                        favImage.setBackgroundResource(R.drawable.ic_stylist_favorite);
                                        reviewCount.setText(serviceResponse.getString("object") + " favorites");
                                        stylistArray.getJSONObject(position).put("faborateFlag", "N");
                                    }
                                } else {
                                    Utils.showToast(context, serviceResponse.getJSONObject("error").getString("errorMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.showToast(context, "Error fetching data, please try after sometime!");
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Form encoding matches the key/value body that Volley builds from getParams.
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Reloads preferences so the current userId goes into the body at the moment
                    // Volley builds it.
                    Preferences.getInstance().load(context);
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", Preferences.getInstance().userId);
                    params.put("fabFlag", fabFlag);
                    params.put("stylishId", stylishId);
                    return params;
                }
            };
            // Allows 25 seconds per attempt, with Volley's default retry count and backoff.
            favoriteRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // When offline, the request is never queued and the icon stays as it was.
            if (Utils.isNetworkAvailable(context))
                requestQueue.add(favoriteRequest);
            else
                Utils.showToast(context, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    private void printDebugMarker() {
        System.out.println("aaa");
    }
}
