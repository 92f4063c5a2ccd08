/*
 * Drives a two-step sign-up screen. First a one-time code is POSTed with the stored user id, and
 * success locks code entry and unlocks the name, gender and submit controls. Submit then POSTs the
 * profile with the stored email; success saves account flags to Preferences and either opens Home
 * or just closes. One progress dialog is shown by onClick before each request and dismissed on
 * every response, parse-error, network-error and offline path. The server signals success with an
 * "error" object whose errorCode is the string "0".
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerification extends Activity implements View.OnClickListener {

	private EditText verificationCode;
	private EditText userName;
	private Spinner userGender;
	private Button verifyButton;
	private Button submitButton;
	private String name;
	/**
	 * Set only by the spinner listener, so it stays null until a selection is reported, and
	 * registerUser then sends that null as the gender.
	 */
	private String gender;
	/**
	 * Shared by both requests; onClick changes its message to "Registering you..." before
	 * registering, and nothing sets it back.
	 */
	private ProgressDialog mRegistrationProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_verification);
		verificationCode = (EditText) findViewById(R.id.verificationCodeLabel);
		userName = (EditText) findViewById(R.id.userNameLabel);
		userGender = (Spinner) findViewById(R.id.userGenderLabel);
		verifyButton = (Button) findViewById(R.id.verifyButton);
		verifyButton.setTypeface(Typefaces.get(this, "Helvetica-Normal"));
		submitButton = (Button) findViewById(R.id.submitUserInfoButton);
		submitButton.setTypeface(Typefaces.get(this, "Helvetica-Normal"));
		verifyButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		mRegistrationProgressDialog = new ProgressDialog(UserVerification.this, ProgressDialog.THEME_HOLO_DARK);
		mRegistrationProgressDialog.setMessage("Verifying...");
		mRegistrationProgressDialog.setCancelable(false);
		
		// Profile inputs start locked and are unlocked only by a successful verify response, which
		// forces the code step to come before registration.
		userName.setEnabled(false);
		userGender.setEnabled(false);
		submitButton.setEnabled(false);
		
		/*
		 * Spinner Listener Interface
		 */
		userGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Casts the selected row view to TextView, so the spinner's item layout must be a
				// TextView for this to work.
				gender = ((TextView) view).getText().toString();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void verifyUser(final String verifyCode) {
		RequestQueue rq = VolleySingleton.getInstance(this).getRequestQueue();

		final String VERIFY_URL = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.VERIFY_USER_SUB_URL;
		StringRequest myReq = new StringRequest(Request.Method.POST, VERIFY_URL, new Response.Listener<String>() {

			public void onResponse(String response) {

				try {
					printDebugMarker();
					JSONObject jo = new JSONObject(response);
					System.out.println(jo.toString());
					mRegistrationProgressDialog.dismiss();
					// A missing "error" object makes getJSONObject throw JSONException, which
					// lands in the catch below and shows the generic toast.
					if (jo.getJSONObject("error").has("errorCode")
							&& jo.getJSONObject("error").getString("errorCode").equals("0")) {
						Utils.showToast(UserVerification.this, "Verified! Please enter name and gender");
						verificationCode.setEnabled(false);
						verifyButton.setEnabled(false);
						userName.setEnabled(true);
						userGender.setEnabled(true);
						submitButton.setEnabled(true);
					} else {
						// A non-"0" code shows the server's errorMessage; if that key is absent,
						// the JSONException path runs instead and the dialog is dismissed a second
						// time.
						Utils.showToast(UserVerification.this, jo.getJSONObject("error").getString("errorMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mRegistrationProgressDialog.dismiss();
					Utils.showToast(UserVerification.this, "Error fetching data, please try after sometime!");
				}
			}

		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				
				mRegistrationProgressDialog.dismiss();
				Utils.showToast(UserVerification.this, "Error fetching data, please try after sometime!");
			}

		}) {
			// Volley calls this when it builds the form body, so Preferences is reloaded here to
			// read the userId saved at that moment.
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(UserVerification.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				params.put("otp", verifyCode);
				return params;
			}
		};
		// 8000 ms timeout and up to 3 retries; with the default multiplier of 1 each retry doubles
		// the timeout, giving 8000, 16000, 32000 and 64000 ms.
		myReq.setRetryPolicy(new DefaultRetryPolicy(8000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Checked after the request is built; if offline, the dialog already shown by onClick is
		// dismissed here because no callback will ever run.
		if (Utils.isNetworkAvailable(this)) {
			rq.add(myReq);
		} else {
			mRegistrationProgressDialog.dismiss();
			Utils.showToast(UserVerification.this, "Unable to fetch data, kindly enable internet settings!");
		}
	}

	private void printDebugMarker() {
		System.out.println("aaa");

	}
	
	private void registerUser() {
		RequestQueue rq = VolleySingleton.getInstance(this).getRequestQueue();

		final String REGISTER_URL = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.REGISTER_USER_SUB_URL;
		StringRequest myReq = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {

			public void onResponse(String response) {

				try {
					printDebugMarker();
					JSONObject jo = new JSONObject(response);
					mRegistrationProgressDialog.dismiss();
					if (jo.getJSONObject("error").has("errorCode")
							&& jo.getJSONObject("error").getString("errorCode").equals("0")) {
						// Loaded before the fields are changed so that save writes the current
						// values of every other preference, not stale in-memory ones.
						Preferences.getInstance().load(UserVerification.this);
						Preferences.getInstance().isRegisteredByEmail = true;
						Preferences.getInstance().isEmailVerified = true;
						Preferences.getInstance().userName = name;
						Preferences.getInstance().userGender = gender;
						Preferences.getInstance().isLoggedInByFB = false;
						Preferences.getInstance().save(UserVerification.this);
						Utils.showToast(UserVerification.this, Preferences.getInstance().userName + " " + "is connected!");
						
						// When the sign-up screen was not skipped, Home is started and this screen
						// finishes; otherwise it only finishes, returning to the previous screen.
						// The else-if test is always true when reached.
						Preferences.getInstance().load(UserVerification.this);
						if (!Preferences.getInstance().isSignUpScreenSkipped) {
							Intent homeIntent = new Intent(UserVerification.this, Home.class);
							startActivity(homeIntent);
							finish();
						} else if (Preferences.getInstance().isSignUpScreenSkipped) {
							finish();
						}
					} else {
						// On failure the inputs stay enabled, so the user can press submit again.
						Utils.showToast(UserVerification.this, "Error saving settings, please try after sometime!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mRegistrationProgressDialog.dismiss();
					Utils.showToast(UserVerification.this, "Error fetching data, please try after sometime!");
				}
			}

		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				
				mRegistrationProgressDialog.dismiss();
				Utils.showToast(UserVerification.this, "Error fetching data, please try after sometime!");
			}

		}) {
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(UserVerification.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", Preferences.getInstance().userEmail);
				// Fields not collected on this screen are sent as empty strings, and createdBy is
				// fixed to "Email".
				params.put("mobileNo", "");
				params.put("notificationId", "");
				params.put("deviceType", "");
				params.put("fullName", name);
				params.put("gender", gender);
				params.put("createdBy", "Email");
				params.put("dob", "");
				params.put("usrImgUrl", "");
				return params;
			}
		};
		// Same policy shape as verification but with a 25000 ms starting timeout.
		myReq.setRetryPolicy(new DefaultRetryPolicy(25000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (Utils.isNetworkAvailable(this)) {
			rq.add(myReq);
		} else {
			mRegistrationProgressDialog.dismiss();
			Utils.showToast(UserVerification.this, "Unable to fetch data, kindly enable internet settings!");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_user_verification, menu);
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verifyButton:
			// Only the exact empty string is rejected; whitespace-only codes are still sent.
			if (!verificationCode.getText().toString().equals("")) {
				mRegistrationProgressDialog.show();
				String verifyCode = verificationCode.getText().toString();
				verifyUser(verifyCode);
			} else {
				Utils.showToast(this, "OTP field can't be left blank!");
			}
			break;
		case R.id.submitUserInfoButton:
			if (!userName.getText().toString().equals("")) {
				mRegistrationProgressDialog.setMessage("Registering you...");
				mRegistrationProgressDialog.show();
				// Stored in the field before registerUser because both getParams and the success
				// handler read name rather than the EditText.
				name = userName.getText().toString();
				registerUser();
			} else {
				Utils.showToast(this, "Name field can't be left blank!");
			}
			break;
		default:
			break;
		}

	}
}
