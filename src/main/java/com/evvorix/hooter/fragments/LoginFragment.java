/*
 * Runs a sign-in screen where the user either logs in with Facebook or types an email, and then
 * registers that user with the app's server. Facebook session changes reach onSessionStateChange
 * through the UiLifecycleHelper callback, and onResume replays them. Those changes trigger a Graph
 * "me" request whose profile is written into the shared Preferences singleton before registerUser
 * posts it. The email path also writes into Preferences before making the same call. registerUser
 * reads Preferences again to build the request body, and on a success code it stores the server's
 * userId and then opens Home or UserVerification or just finishes the activity, depending on the
 * saved flags. registeredByEmail and createdBy are set before each registration and steer both the
 * request body and the response handling.
 */
package com.evvorix.hooter.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.evvorix.hooter.Home;
import com.evvorix.hooter.R;
import com.evvorix.hooter.UserVerification;
import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.evvorix.hooter.utils.VolleySingleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
	/**
	 * Last session handled by the Graph callback; it stays null until the first login result and,
	 * together with isSessionChanged, stops a repeated notification for the same session from
	 * registering the user again.
	 */
	private Session 				mSession;
	private final static String 	TAG = "LoginFragment";

	private UiLifecycleHelper 		uiHelper;
	private LoginButton 			loginButton;
	private Button 					submitButton;
	private Button 					skipButton;
	private TextView 				signUpText;
	private EditText 				userEmailEdit;
	private FragmentActivity 		instance;
	/**
	 * Set just before each registerUser call; it picks the fullName parameter and decides which
	 * branch of the response handling runs.
	 */
	private boolean 				registeredByEmail 	= false;
	private ProgressDialog 			mRegistrationProgressDialog;
	/**
	 * Sent as the createdBy parameter; it is "Email" or "Facebook" once a path has run, and empty
	 * before that.
	 */
	private String 					createdBy 			= "";

	/**
	 * Handed to uiHelper in onCreate, so every Facebook session state change is routed to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; instance serves as the Context everywhere, so
		// onCreate depends on this assignment having happened first.
		instance = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every lifecycle override below forwards to this helper, which keeps the Facebook session
		// in step with the fragment.
		uiHelper = new UiLifecycleHelper(instance, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sign_up, container,
				false);

		loginButton = (LoginButton) view.findViewById(R.id.loginButton);
		// Asking for the email permission lets the Graph user carry the "email" entry that
		// getUserInfo reads.
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		
		// Routes the login result to this fragment, so it arrives in onActivityResult and is
		// passed on to uiHelper.
		loginButton.setFragment(this);
        mRegistrationProgressDialog = new ProgressDialog(instance,
                ProgressDialog.THEME_HOLO_DARK);
        mRegistrationProgressDialog.setMessage("Signing in...");
        // The dialog can't be cancelled while a request is pending; registerUser dismisses it on a
        // response, a parse failure, a network error or when there is no connection.
        mRegistrationProgressDialog.setCancelable(false);

		userEmailEdit 	= (EditText) view.findViewById(R.id.userEmailLabel);
		submitButton 	= (Button) view.findViewById(R.id.submitEmail);
		submitButton.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
		skipButton 		= (Button) view.findViewById(R.id.skipSignUp);
		skipButton.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
		signUpText 		= (TextView) view.findViewById(R.id.signUpText);
		signUpText.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));

		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is reloaded before it is read. The first skip stores it and opens Home;
				// a later skip only finishes the host activity without starting Home again.
				Preferences.getInstance().load(instance);
				if (!Preferences.getInstance().isSignUpScreenSkipped) {
					Preferences.getInstance().isSignUpScreenSkipped = true;
					Preferences.getInstance().save(instance);
					
					Intent intent = new Intent(instance, Home.class);
					startActivity(intent);

					if (instance != null) {
						instance.finish();
					}					
				} else {
					if(Preferences.getInstance().isSignUpScreenSkipped && instance != null){
						instance.finish();
					}
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = userEmailEdit.getText().toString();
				
				// The blank check comes before the format check so each case gets its own message.
				if (!email.equals("")) {
					if (Utils.isValidEmail(email)){
						Preferences.getInstance().load(instance);
						// The other profile fields are cleared so leftover values don't reach
						// getParams, which rebuilds the request body from Preferences.
						Preferences.getInstance().userEmail			= email;
						Preferences.getInstance().userName			= "";
						Preferences.getInstance().userGender		= "";
						Preferences.getInstance().userImageURL		= "";
						Preferences.getInstance().userLocation		= "";
						Preferences.getInstance().save(instance);
						
						// Both values must be set before registerUser, because getParams and the
						// response listener read them later.
						createdBy			= "Email";
			            registeredByEmail	= true;

	            		mRegistrationProgressDialog.show();
	            		registerUser();
					}else{
						Utils.showToast(instance, "Please provide valid inputs!");
					}
				} else {
					Utils.showToast(instance, "Email can't be left blank!");
				}
			}
		});

		return view;
	}

	private void onSessionStateChange(final Session session, SessionState state,
			Exception exception) {
		// Only an opened session leads to registration; a closed one is just logged.
		if (state.isOpened()) {
			Log.i(TAG, "Logged in");
			// Request user data
			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							// Proceeds on the first result or on a different session. mSession is
							// set before the null-user check, so a result with no user still
							// counts as handled.
							if (mSession == null || isSessionChanged(session)) {
								mSession = session;
								Log.i(TAG, "Logged in using facebook");
								Log.i(TAG, "Access Token received");
								
								if (user != null) {
                                    mRegistrationProgressDialog.show();
                                    System.out.println(user);
                                    registeredByEmail = false;
                                    getUserInfo(user);
                                    registerUser();                                   
								}
							}
						}
					});
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out");
		}
	}

	/**
	 * Returns true when the state differs or the access token differs, comparing tokens
	 * null-safely. Tokens "a" and "b" give true, null and "b" give true, and two nulls with equal
	 * states give false.
	 */
	private boolean isSessionChanged(Session session) {
		// Check if session state changed
		if (mSession.getState() != session.getState())
			return true;

		// Check if accessToken changed
		if (mSession.getAccessToken() != null) {
			if (!mSession.getAccessToken().equals(session.getAccessToken()))
				return true;
		} else if (session.getAccessToken() != null)
			return true;

		// Nothing changed
		return false;
	}

	private void getUserInfo(GraphUser user) {
		Preferences.getInstance().load(instance);
        createdBy = "Facebook";
		// String concatenation turns a missing first or last name into the text "null" within the
		// name.
		String userName		= user.getFirstName() + " " + user.getLastName();
		String userId		= user.getId();

		// Without an email entry this becomes "", and getParams then sends fbUserId as the email
		// parameter. Gender can be null if the property is absent.
		String userEmail	= user.asMap().get("email") != null ? user.asMap().get("email").toString() : "";
		String userGender	= (String) user.getProperty("gender");

		Preferences.getInstance().fbUserId		= userId;
		Preferences.getInstance().userName		= userName;
		// The picture URL is built from the Graph user id rather than read from the profile.
		Preferences.getInstance().userImageURL	= "https://graph.facebook.com/" + userId + "/picture?type=normal";
		Preferences.getInstance().userEmail		= userEmail;
		Preferences.getInstance().userGender	= userGender;
		Preferences.getInstance().save(instance);
	}

	private void registerUser() {
		RequestQueue queue = VolleySingleton.getInstance(instance)
	            .getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.REGISTER_USER_SUB_URL;

        StringRequest requestObject = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() { 

            @Override
            public void onResponse(String response) {
                try {
                   printDebugMarker();
                    JSONObject responseObject = new JSONObject(response);

                    System.out.println(responseObject.toString());
                    mRegistrationProgressDialog.dismiss();

                    // Success means the "error" object has errorCode "0"; any other code shows
                    // errorMessage instead. A missing "error" object throws JSONException, which
                    // the catch below handles.
                    if (responseObject.getJSONObject("error").has("errorCode") &&
                       responseObject.getJSONObject("error").getString("errorCode").equals("0")){
                        // For a Facebook registration, the server's userId and the isLoggedInByFB
                        // flag are persisted before routing.
                        if (!registeredByEmail){
                            Preferences.getInstance().load(instance);

                            Preferences.getInstance().isLoggedInByFB   = true;
                            Preferences.getInstance().userId           = responseObject.getJSONObject("object").getString("userId");
                            Preferences.getInstance().save(instance);

                            Utils.showToast(instance.getApplicationContext(), Preferences.getInstance().userName + " " + "is connected!");
                        }

                        Preferences.getInstance().load(instance);
                        // isLoggedInByFB comes from saved preferences, so a flag stored by an
                        // earlier Facebook login also sends an email registration down this
                        // branch.
                        if (Preferences.getInstance().isLoggedInByFB){
                            // Home is started only when the sign-up screen was not skipped; the
                            // activity finishes either way.
                            if (!Preferences.getInstance().isSignUpScreenSkipped) {
                                Intent intent = new Intent(instance.getApplicationContext(), Home.class);
                                startActivity(intent);
                            }

                            // The response can arrive after the fragment is detached, so finishing
                            // is guarded by isAdded and a non-null host.
                            if(isAdded() && instance != null){
                                instance.finish();
                            }
                        }else if (registeredByEmail){
                            String isVerified = responseObject.getJSONObject("object").getString("isVerified");

                            // A verified account ("Y") takes its id, name and gender from the
                            // server and counts as logged in. Any other value stores only userId
                            // and sends the user to UserVerification.
                            if (isVerified.equals("Y")){
                                Preferences.getInstance().isLoggedInByFB    = false;
                                Preferences.getInstance().isRegisteredByEmail   = true;
                                Preferences.getInstance().isEmailVerified   = true;
                                Preferences.getInstance().userId       		= responseObject.getJSONObject("object").getString("userId");
                                Preferences.getInstance().userName       	= responseObject.getJSONObject("object").getString("fullName");
                                Preferences.getInstance().userGender       	= responseObject.getJSONObject("object").getString("gender");
                                Preferences.getInstance().save(instance.getApplicationContext());

                                if (!Preferences.getInstance().isSignUpScreenSkipped) {
                                    Intent intent = new Intent(instance.getApplicationContext(), Home.class);
                                    startActivity(intent);
                                }

                                if(isAdded() && instance != null){
                                    instance.finish();
                                }
                            }else{
                                Preferences.getInstance().userId            = responseObject.getJSONObject("object").getString("userId");
                                Preferences.getInstance().save(instance);

                                Intent intent = new Intent(instance.getApplicationContext(), UserVerification.class);
                                startActivity(intent);

                                if(isAdded() && instance != null){
                                    instance.finish();
                                }
                            }
                        }else{
                            // Reached on success when neither flag applies. The host activity
                            // finishes only if the user is already logged in or verified and has
                            // skipped sign-up; otherwise the screen stays open.
                            if ((Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isEmailVerified) && Preferences.getInstance().isSignUpScreenSkipped){
                                if(isAdded() && instance != null){
                                    instance.finish();
                                }
                            }
                        }
                    }else{
                        Utils.showToast(instance, responseObject.getJSONObject("error").getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRegistrationProgressDialog.dismiss();
                    Utils.showToast(instance.getApplicationContext(), "Error fetching data, please try after sometime!");
                }
            }
        },
        new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mRegistrationProgressDialog.dismiss();
                Utils.showToast(instance.getApplicationContext(), "Error fetching data, please try after sometime!");
            }
        }) {
            // Volley calls this while building the POST body. Reloading first picks up what the
            // click or Graph callback saved, and an empty email is replaced by fbUserId.
            protected Map<String, String> getParams()
            {
            	Preferences.getInstance().load(instance);
                Map<String, String> params = new HashMap<String, String>();
                if (Preferences.getInstance().userEmail.equals("")){
                    params.put("email", Preferences.getInstance().fbUserId);
                }else{
                    params.put("email", Preferences.getInstance().userEmail);
                }
                params.put("mobileNo","");
                params.put("notificationId",""); 
                params.put("deviceType", "Android");
                
                // Email registrations send an empty name; Facebook registrations send the combined
                // first and last name.
                if (registeredByEmail){
                    params.put("fullName", "");
                }else{
                    params.put("fullName", Preferences.getInstance().userName);
                }
                
                params.put("createdBy", createdBy);
                params.put("usrImgUrl", Preferences.getInstance().userImageURL);
                params.put("gender", Preferences.getInstance().userGender);
                params.put("dob", "");

                return params;
            }
        };

        // 25000 ms initial timeout with up to 3 retries. Volley grows the timeout by the backoff
        // multiplier on each retry, so with its default of 1 the timeouts run 25 s, 50 s, 100 s
        // and 200 s.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is queued only when a network is available; otherwise the dialog shown by
        // the caller is dismissed here.
        if (Utils.isNetworkAvailable(instance.getApplicationContext()))
            queue.add(requestObject);
        else{
            mRegistrationProgressDialog.dismiss();
            Utils.showToast(instance.getApplicationContext(),
                    "Unable to fetch data, kindly enable internet settings!");
        }
	}
	
	private void printDebugMarker()
	{
		System.out.println("abc");
	}

	@Override
	public void onResume() {
		super.onResume();

		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		Session session = Session.getActiveSession();
		if (session != null
				&& (session.isOpened() || session.isClosed())) {
			// Replaying an already open session is safe because the Graph callback ignores it when
			// mSession matches in state and token.
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result to uiHelper lets the Facebook login started by the button complete
		// and fire the session callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
}
