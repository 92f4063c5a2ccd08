/*
 * Shows the reviews of one salon, whose id arrives in the launching intent, in a list. On create
 * it shows a progress dialog, fills the list from the Volley cache entry for that salon, then
 * POSTs the salon id to the review endpoint. A response whose error object has errorCode 0
 * replaces the shared review array, writes it back into the cache under the same key and rebuilds
 * the adapter. Other outcomes close the dialog and show a toast. The inner adapter reads each row
 * straight from the JSONArray by position and reuses row views through Holder.
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.CircleTransform;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reviews extends Activity {
	/**
	 * Filled either from the cache in initData or from the network response; it stays null until
	 * one of them succeeds.
	 */
	private JSONArray reviewArray;
	private ListView reviewListView;
	private ProgressDialog progressD;
	private String salonId;
	private ReviewListAdapter adapterObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviews);
		
		progressD = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
		progressD.setMessage("Loading...");
		progressD.setCancelable(true);
		
		// The launching intent must carry extras with a string under this key, because getExtras
		// returns null when there are none.
		salonId = getIntent().getExtras().getString("SALON_ID_KEY");
		reviewListView = (ListView) findViewById(R.id.reviewList);
		
		// The dialog opens before the cached list is drawn. Each listener and the no-network
		// branch of getReviewData closes it again.
		progressD.show();
		initData();
		getReviewData();
	}

	// Shows the reviews cached for this salon, if any, before the network request completes
	private void initData() {
		try {
			// The key is the request URL plus "/" plus the salon id, so each salon has its own
			// entry even though every request goes to the same URL. It must match the key written
			// in onResponse.
			Cache.Entry entry = VolleySingleton
					.getInstance(this)
					.getRequestQueue()
					.getCache()
					.get(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.GET_SALON_REVIEW_SUB_URL +"/"+ salonId);
			// With no entry, no adapter is set and the list shows the empty view registered in
			// onContentChanged.
			if (entry == null)
				reviewArray = null;
			else
				reviewArray = new JSONArray(new String(entry.data));
		} catch (JSONException e) {
			// Malformed cached text leaves reviewArray null, so the list stays empty until the
			// network answers.
			e.printStackTrace();
		}
		if (reviewArray != null) {
			reviewListView.invalidateViews();
			adapterObj = new ReviewListAdapter(
					this, reviewArray);
			reviewListView.setAdapter(adapterObj);
			adapterObj.notifyDataSetChanged();
		}
	}
	
	protected void getReviewData() {
    	final RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST, AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.GET_SALON_REVIEW_SUB_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response){
				JSONObject responseObject;
				try {
					printDebugMarker();
					responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// A response with no "error" object throws JSONException and ends in the
					// generic toast, not in the else branch.
					if(responseObject.getJSONObject("error").has("errorCode") && responseObject.getJSONObject("error").getInt("errorCode") == 0){
						reviewArray = new JSONObject(response).getJSONArray("object");
						
						// The length test passes for any array, so an empty result is also cached
						// and shown, which brings up the empty view.
						if(reviewArray != null && reviewArray.length() >= 0){
							Cache.Entry entry = new Cache.Entry();
							// The array is stored as its string bytes, the same form initData
							// parses back with new JSONArray.
							entry.data = reviewArray.toString().getBytes();
							VolleySingleton.getInstance(Reviews.this).getRequestQueue().getCache().put(AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.GET_SALON_REVIEW_SUB_URL+"/"+salonId, entry);
							reviewListView.invalidateViews();
							adapterObj = new ReviewListAdapter(Reviews.this, reviewArray);
							reviewListView.setAdapter(adapterObj);
							adapterObj.notifyDataSetChanged();
						}
					} else {
						// The message is read from the top level of the response. If it is absent,
						// getString throws and the catch shows the generic toast instead.
						Utils.showToast(Reviews.this, responseObject.getString("errorMessage"));
					} 
					progressD.dismiss();
				} 
				catch (JSONException e) {
					e.printStackTrace();
					progressD.dismiss();
					Utils.showToast(Reviews.this, "Error fetching data, please try after sometime!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressD.dismiss();
				Utils.showToast(Reviews.this, "Error fetching data, please try after sometime!");
			}
		}){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String,String> getParams(){

                Preferences.getInstance().load(Reviews.this);
                Map<String,String> params = new HashMap<String, String>();
                // The salon id is sent as a form field, which matches the url-encoded Content-Type
                // set in getHeaders.
                params.put("saloonId", salonId);

                return params;
            }
        };
        
    	// 25000 ms timeout with one retry, using Volley's default backoff multiplier.
    	requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    	// Without a connection the request is never queued, so only the cached reviews, if any,
    	// remain on screen.
    	if(Utils.isNetworkAvailable(this)){
    		queue.add(requestObject);
    	}
    	else {
    		progressD.dismiss();
    		Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
    	}
	}

	private void printDebugMarker() {
		System.out.println("abc");
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// setContentView triggers this callback, so the list and its empty view are bound before
		// onCreate looks the list up again. The empty view shows while no adapter is set or the
		// array is empty.
		reviewListView = (ListView) findViewById(R.id.reviewList);
		View emptyView = findViewById(R.id.emptyView);
		reviewListView.setEmptyView(emptyView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_reviews, menu);
		return true;
	}

	/**
	 * Keeps a reference to the array it is given. A new response therefore builds a new adapter
	 * instead of changing this one.
	 */
	private class ReviewListAdapter extends BaseAdapter {
		private JSONArray reviewsArray;
		private Context context;
		private LayoutInflater inflater;
		public ReviewListAdapter(Context c, JSONArray jsArray) {
			this.context = c;
			this.reviewsArray = jsArray;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Row views are inflated and looked up once; recycled views get their Holder back from
			// the tag.
			Holder holder = null;
			if (v == null) {
				holder = new Holder();
				v = inflater.inflate(R.layout.review_list_item, null);
				holder.userNameV = (TextView) v.findViewById(R.id.reviewUserName);
				holder.userNameV.setTypeface(Typefaces.get(Reviews.this, "Helvetica Bold"));
				holder.reviewDateV = (TextView) v.findViewById(R.id.userReviewDate);
				holder.reviewDateV.setTypeface(Typefaces.get(Reviews.this, "Helvetica-Normal"));
				holder.ratingV = (RatingBar) v.findViewById(R.id.userRatingIndicator);
				// The RatingBar's layered progress drawable is kept so its star layer can be
				// tinted at every bind.
				holder.rateColor = (LayerDrawable) holder.ratingV.getProgressDrawable();
				holder.reviewV = (TextView) v.findViewById(R.id.userReview);
				holder.reviewV.setTypeface(Typefaces.get(Reviews.this, "Helvetica-Normal"));
				holder.userImageV = (ImageView) v.findViewById(R.id.reviewUserImage);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			try {
				holder.userNameV.setText(reviewsArray.getJSONObject(position).getString("user"));
				holder.reviewDateV.setText("(" + reviewsArray.getJSONObject(position).getString("reviewDate") + ")");
				// A rating that is not numeric shows no stars.
				holder.ratingV.setRating((float) reviewsArray.getJSONObject(position).optDouble("rating", 0));
				holder.reviewV.setText(reviewsArray.getJSONObject(position).getString("review"));
				
				// The third layer is tinted gold on every bind, because recycled rows share the
				// same drawable setup.
				holder.rateColor.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);
				// An empty URL skips Picasso and shows the default picture, not the recycled row's.
				if(!reviewsArray.getJSONObject(position).getString("userImgUrl").equals("")){
					Picasso.with(Reviews.this)
					.load(reviewsArray.getJSONObject(position).getString("userImgUrl"))
					.error(R.drawable.icon_person)
					.placeholder(R.drawable.icon_person)
					.transform(new CircleTransform())
					.into(holder.userImageV);
				} else {
					// Cancelling stops an earlier Picasso load for this recycled view from
					// finishing later and replacing the default picture.
					Picasso.with(Reviews.this).cancelRequest(holder.userImageV);
					holder.userImageV.setImageResource(R.drawable.icon_person);
				}
			} catch (JSONException e) {
				// A missing field stops binding at that point, so the remaining views keep
				// whatever a recycled row last showed.
				e.printStackTrace();
			}

			return v;
		}
	}
	/**
	 * Static so it holds no reference to the activity. It caches a row's child views and the
	 * rating drawable.
	 */
	static class Holder {
		TextView userNameV;
		TextView reviewDateV;
		RatingBar ratingV;
		LayerDrawable rateColor;
		TextView reviewV;
		ImageView userImageV;
	}
}
