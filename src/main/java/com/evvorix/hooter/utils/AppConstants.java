/*
 * Holds the app's fixed strings in three nested groups: the backend's base address with the
 * endpoint names that follow it, string keys whose values repeat their own names, and English
 * messages for the user. Every member is a public static final String, reached through its group,
 * as in AppConstants.SERVER_URLS.SALON_LIST_SUB_URL, and none of these classes holds any changing
 * state.
 */
package com.evvorix.hooter.utils;

public class AppConstants {

	/**
	 * Because SERVER_URL is static final, the "hooter.server" property is read once, when this
	 * class is first loaded, so it must be set before then; setting it later has no effect, and
	 * any value given replaces the default as it stands, with no check of its form.
	 */
	public static final class SERVER_URLS {
		// The backend's address; the system property "hooter.server" points the app at another one.
		public static final String SERVER_URL = System.getProperty("hooter.server", "http://203.0.113.10:8181/MakeOver/rest/service/");

		public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
		/**
		 * Ends with '?', so only the query string is left to add after it.
		 */
		public static final String GOOGLE_MAPS_SERVICE_URI = "http://maps.google.com/maps?";
		/**
		 * Each *_SUB_URL value is a bare endpoint name with no leading slash; the default base
		 * address ends with one, so a name can follow it directly.
		 */
		public static final String CITY_LIST_SUB_URL = "getCityList";
		public static final String SALON_LIST_SUB_URL = "getSaloon";
		public static final String SEARCH_SALON_SUB_URL = "saloonSearch";
		public static final String SALON_TUTORIAL_LIST_SUB_URL = "getTutorial";
		public static final String SALON_OFFERS_LIST_SUB_URL = "getOffer";
		public static final String GET_MY_PROFILE_SUB_URL = "myProfile";
		public static final String REGISTER_USER_SUB_URL = "registerUser";
		public static final String VERIFY_USER_SUB_URL = "verifyUser";
		public static final String ADD_TO_FAVORITE_SUB_URL = "addFaborateStylist";
		public static final String FAV_STYLIST_SUB_URL = "getFabStylist";
		public static final String SEARCH_KEY_SUB_URL = "keySearch";
		public static final String SEARCH_TUTORIAL_SUB_URL = "searchTutorial";
		public static final String SEARCH_OFFERS_SUB_URL = "searchOffer";
		public static final String FILTER_SALONS_SUB_URL = "filterData";


		public static final String GET_SALON_REVIEW_SUB_URL = "getReviewBySaloon";
		public static final String SUBMIT_SALON_REVIEW_SUB_URL = "rateSaloon";


	}

	/**
	 * Every value equals its constant's name, and all 27 differ, so keys used side by side in one
	 * map or bundle never overwrite each other; changing a value is harmless only while every
	 * reader and writer goes through the constant.
	 */
	public static final class INTENT_KEYS {
		public static final String SALON_INFO = "SALON_INFO";
		public static final String SALON_ID_KEY = "SALON_ID_KEY";
		public static final String SALON_NAME_KEY = "SALON_NAME_KEY";
		public static final String SALON_LAT_KEY = "SALON_LAT_KEY";
		public static final String SALON_LONG_KEY = "SALON_LONG_KEY";
		public static final String SALON_ADDRESS_KEY = "SALON_ADDRESS_KEY";
		public static final String SALON_NO_REVIEWS_KEY = "SALON_NO_REVIEWS_KEY";
		public static final String SALON_TIMINGS_KEY = "SALON_TIMINGS_KEY";
		public static final String SALON_CONTACTS_KEY = "SALON_CONTACTS_KEY";
		public static final String IMAGE_URLS_KEY = "IMAGE_URLS_KEY";
		public static final String SALON_SERVICES_KEY = "SALON_SERVICES_KEY";
		public static final String STYLIST_INFO_KEY = "STYLIST_INFO_KEY";
		public static final String STYLIST_ID_KEY = "STYLIST_ID_KEY";
		public static final String STYLIST_NAME_KEY = "STYLIST_NAME_KEY";
		public static final String STYLIST_IMAGE_URL_KEY = "STYLIST_IMAGE_URL_KEY";
		public static final String STYLIST_REVIEW_COUNT_KEY = "STYLIST_REVIEW_COUNT_KEY";
		public static final String GALLERY_IMAGES_KEY = "GALLERY_IMAGES_KEY";
		public static final String MENU_IMAGES_KEY = "MENU_IMAGES_KEY";
		public static final String STYLIST_FAVORITE_FLAG_KEY = "STYLIST_FAVORITE_FLAG_KEY";
		public static final String SEARCH_KEY = "SEARCH_KEY";
		public static final String SEARCH_VALUE = "SEARCH_VALUE";
		public static final String SEARCH_SERVICES = "SEARCH_SERVICES";
		public static final String SERVICE_NAME = "SERVICE_NAME";
		public static final String SERVICE_ID = "SERVICE_ID";
		public static final String SEARCH_HELPER = "SEARCH_HELPER";
		public static final String SERVICE_NUMBER = "SERVICE_NUMBER";
		public static final String LAUNCH_TYPE = "LAUNCH_TYPE";

	}
	
	/**
	 * Fixed English text rather than resources, so it isn't translated, and editing a string here
	 * changes it everywhere the constant is used.
	 */
	public static final class MESSAGES {
		public static final String ENABLE_GPS= "Please enable GPS";
		public static final String NO_CITY_AVAILABLE = "No city available in the database";
		public static final String ERROR_FETCHING_DATA_MESSAGE = "Error fetching data, please try after sometime!";
		public static final String ENABLE_INTERNET_SETTING_MESSAGE = "Unable to fetch data, kindly enable internet settings!";
		public static final String SUCCESS_UPDATING_PROFILE = "Successfully updated profile!";
		public static final String NO_DATA_AVAILABLE_MESSAGE = "No new updates available!";
		public static final String ADD_CHILD_NAME_FIELD_BLANK_MESSAGE = "Name field cannot be left blank!";
		public static final String NO_FIELD_BLANK_MESSAGE = "No field can be left blank!";
		public static final String INVALID_INPUT_FIELD_MESSAGE = "Please provide valid inputs!";
		public static final String CONFIGURE_CHILD_FIRST_MESSAGE = "No data to show, add a child first!";
		public static final String ERROR_UPDATING_PROFILE_MESSAGE = "Error saving profile, please try after sometime!";
		public static final String SUCCESS_SENDING_FEEDBACK = "We have received your valuable feedback, Thanks!";
		public static final String ERROR_SENDING_FEEDBACK_MESSAGE = "Error sending feedback, please try after sometime!";
		public static final String ERROR_SAVING_SETTING_MESSAGE = "Error saving settings, please try after sometime!";
		public static final String SUCCESS_SAVED_SETTING_MESSAGE = "Successfully saved settings!";
		
		//login screen messages
		public static final String ENTER_VALID_PHONE_NUMBER = "Please enter a valid mobile number!";
		public static final String ENTER_VALID_EMAIL = "Please enter a valid email address!";
		public static final String EMAIL_BLANK_ALERT = "Email can't be left blank!";
		public static final String NAME_FIELD_BLANK_ALERT = "Name field can't be left blank!";
		public static final String VERIFICATION_SUCCESS_MESSAGE = "Verified! Please enter name and gender";
		public static final String OTP_FIELD_BLANK_ALERT = "OTP field can't be left blank!";
		public static final String PASSWORD_SHOULD_MATCH = "Passwords should match!";

		public static final String RATING_FIELD_BLANK_ALERT = "Please give rating";

		//login alerts
		public static final String LOGIN_TO_USE_THE_FEATURE = "Please login to use this feature";
		public static final String LOGIN_TO_SUBMIT_REVIEW = "Please login to submit reveiw";
		public static final String LOGIN_TO_SUBMIT_CHECKIN = "Please login to checkin";
		public static final String LOGIN_TO_ADD_TO_FAVORITES = "Please login to add to favorites";
		public static final String ADDED_TO_FAVORITES = "Added to favorites";
		public static final String REMOVED_FROM_FAVORITES = "Removed from favorites";
		public static final String ERROR_ADDING_TO_FAVORITES = "Error adding to favorites, please try after sometime!";
		public static final String LOGGED_OUT_SUCCESS = "You are logged out";
	}
}
