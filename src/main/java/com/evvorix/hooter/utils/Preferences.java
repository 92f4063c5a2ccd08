/*
 * Keeps the user's session and settings in one shared object whose public fields mirror entries in
 * a private SharedPreferences file. getInstance creates the single instance on first use; load
 * fills every field from the file, with defaults for absent keys, and save writes every field back
 * in one commit. Callers change fields directly and must call save for changes to outlast the
 * process, and must call load first, or the fields keep their Java defaults of false and null.
 */
package com.evvorix.hooter.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	public boolean isFirstLaunch;
	public boolean isLoggedInByFB;
	public boolean isRegisteredByEmail;
	public boolean isUserReviewChanged;
	public boolean isFavChanged;
	public boolean isSignUpScreenSkipped;
    public String locationName;
    public String locationId;
    public String userName;
    public String userId;
    public String userEmail;
    public String userGender;
    public String userLocation;
    public String userImageURL;
    public String fbUserId;
    public boolean isEmailVerified;


	/**
	 * Both are reassigned on each load or save, so they hold what the latest call set.
	 */
	public SharedPreferences settings;
	public SharedPreferences.Editor settingsEdit;

	/**
	 * The stored key strings below, not the constant names, are what the file holds; changing one
	 * leaves earlier saved values under the old key, unread. IS_LOGGED_IN_BY_FB, for instance, is
	 * stored as "IS_LOGGED_IN".
	 */
	private final String SHARED_PREFERENCE_NAME = "com.evvorix.makeover";
    private final String LOCATION_NAME = "LOCATION_NAME";
    private final String LOCATION_ID = "LOCATION_ID";
    private final String FB_USER_ID = "FB_USER_ID";
	private final String SIGN_UP_SKIPPED = "SIGN_UP_SKIPPED";
	private final String IS_LOGGED_IN_BY_FB = "IS_LOGGED_IN";
	private final String USER_NAME = "USER_NAME";
    private final String USER_ID = "USER_ID";
	private final String USER_EMAIL = "USER_EMAIL";
	private final String USER_GENDER = "USER_GENDER";
	private final String USER_LOCATION = "USER_LOCATION";
	private final String USER_IMAGE_URL = "USER_IMAGE_URL";
	private final String IS_REGISTERED_BY_EMAIL = "IS_REGISTERED_BY_EMAIL";
	private final String IS_VERIFIED_BY_EMAIL = "IS_VERIFIED_BY_EMAIL";
	private final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
	private final String IS_USER_REVIEW_CHANGED = "IS_USER_REVIEW_CHANGED";
	private final String IS_FAV_CHANGED = "IS_FAV_CHANGED";

    private static Preferences instance = null;

	private Preferences() {
	}
	/**
	 * Sets only the location name, reading nothing from storage, unlike load.
	 */
	protected void initializedefaultPreferences() {
        this.locationName = "Delhi NCR";
	}
	/**
	 * Creates the instance on the first call and returns that same one afterwards, so every caller
	 * shares one set of fields.
	 */
	public static Preferences getInstance() {
		if (instance == null) {
			instance = new Preferences();
		}
		return instance;
	}
	public void load(Context context) {
		settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // With nothing stored, the location defaults to "Delhi NCR" with id "1", and the user
        // strings below default to empty.
        this.locationName = settings.getString(LOCATION_NAME, "Delhi NCR");
        this.locationId = settings.getString(LOCATION_ID, "1");

		this.isLoggedInByFB = settings.getBoolean(IS_LOGGED_IN_BY_FB, false);
		this.isUserReviewChanged = settings.getBoolean(IS_USER_REVIEW_CHANGED, false);
		this.isFavChanged = settings.getBoolean(IS_FAV_CHANGED, false);
		this.isSignUpScreenSkipped = settings.getBoolean(SIGN_UP_SKIPPED, false);
		this.isRegisteredByEmail = settings.getBoolean(IS_REGISTERED_BY_EMAIL, false);
		this.userName = settings.getString(USER_NAME, "");
		this.userId = settings.getString(USER_ID, "");
        this.fbUserId = settings.getString(FB_USER_ID, "");
        this.userEmail = settings.getString(USER_EMAIL, "");
		this.userGender = settings.getString(USER_GENDER, "");
		this.userLocation = settings.getString(USER_LOCATION, "");
		this.userImageURL = settings.getString(USER_IMAGE_URL, "");
		// isFirstLaunch defaults to true, unlike every other flag, so a fresh install reads as a
		// first launch until a caller sets it false and saves.
		this.isFirstLaunch = settings.getBoolean(IS_FIRST_LAUNCH, true);
        this.isEmailVerified = settings.getBoolean(IS_VERIFIED_BY_EMAIL, false);

	}

	public void save(Context context) {
		settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		settingsEdit = settings.edit();

        settingsEdit.putString(LOCATION_NAME, this.locationName);
        settingsEdit.putString(LOCATION_ID, this.locationId);
		settingsEdit.putBoolean(IS_LOGGED_IN_BY_FB, this.isLoggedInByFB);
		settingsEdit.putBoolean(SIGN_UP_SKIPPED, this.isSignUpScreenSkipped);
		settingsEdit.putBoolean(IS_REGISTERED_BY_EMAIL, this.isRegisteredByEmail);
		settingsEdit.putBoolean(IS_FIRST_LAUNCH, this.isFirstLaunch);
		settingsEdit.putBoolean(IS_USER_REVIEW_CHANGED, this.isUserReviewChanged);
		settingsEdit.putBoolean(IS_FAV_CHANGED, this.isFavChanged);
		settingsEdit.putString(USER_NAME, this.userName);
		settingsEdit.putString(USER_ID, this.userId);
        settingsEdit.putString(FB_USER_ID, this.fbUserId);
		settingsEdit.putString(USER_EMAIL, this.userEmail);
		settingsEdit.putString(USER_GENDER, this.userGender);
		settingsEdit.putString(USER_LOCATION, this.userLocation);
		settingsEdit.putString(USER_IMAGE_URL, this.userImageURL);
		settingsEdit.putBoolean(IS_VERIFIED_BY_EMAIL, this.isEmailVerified);


		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		settingsEdit.commit();
	}
}
