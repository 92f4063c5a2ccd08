/*
 * Stateless static helpers shared by the screens. They cover network and Play services checks,
 * JSON array conversion, turning a 24-hour time into 12-hour text, and intents that open the
 * dialer or the store page of Google Maps. None of them keeps state between calls.
 */
package com.evvorix.hooter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Static helpers shared by the screens and adapters. */
public class Utils {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		// No active network gives a null NetworkInfo, which counts as offline, as does a network
		// that exists but is not yet connected.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkPlayServices(Activity activity, int requestCode) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// Any result other than SUCCESS, such as missing, outdated or disabled services, is only
		// logged, and the caller gets false.
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.i("Utils", "Google Play services not available: " + resultCode);
			return false;
		}
		return true;
	}

	public static String[] convertJSONArrayToStringArray(JSONArray array) throws JSONException {
		// The result is always as long as the array, and an empty array gives an empty array.
		String[] strings = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			strings[i] = array.getString(i);
		}
		return strings;
	}

	public static List<JSONObject> createListFromArray(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for an entry that is not an object, so the list keeps the
			// array's length and position but may hold nulls.
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/** Turns "H:m" (e.g. "9:5" or "18:30") into the clock's "hh:mm aa", or returns the text as it is. */
	public static String convert24HourTimeTo12Hour(String time) {
		try {
			// "18:30" parses to 18 h 30 min and prints as "06:30 PM", and "9:5" prints as "09:05
			// AM". Locale.US keeps the AM/PM text in English whatever the device language.
			return new SimpleDateFormat("hh:mm aa", Locale.US).format(new SimpleDateFormat("H:m", Locale.US).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
	}

	public static void callNumber(Context context, String number) {
		// ACTION_DIAL only fills in the dialer, and the user still has to press call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static boolean isGoogleMapsInstalled(Context context) {
		try {
			// The flags value 0 asks for no extra data, because only the absence of the package
			// matters, which shows as NameNotFoundException.
			context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the Play Store page of Google Maps. */
	public static DialogInterface.OnClickListener getGoogleMapsListener(final Context context) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The market: scheme needs a store app to handle it, and startActivity throws
				// ActivityNotFoundException when none is installed.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
			}
		};
	}

	public static boolean isValidEmail(String email) {
		// A null or empty string is rejected before the pattern runs.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
