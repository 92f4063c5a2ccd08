/*
 * Fetches one salon from the backend as its salon-list endpoint answers it, and opens SalonDetail
 * with that salon just as the lists pass it along. fetch posts a fixed search, for service 1 and
 * city 1 from fixed coordinates, one page at a time until the id turns up. open serialises the
 * JSON into the SALON_INFO extra. signInByEmail writes a signed-in user into the shared
 * Preferences.
 */
package com.evvorix.hooter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.Preferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens SalonDetail as the salon lists do: SALON_INFO is a salon as the backend's getSaloon answers it. */
final class Salons {

	/** The salon as getSaloon (Hair, New Delhi, from Connaught Place) answers it for userId ("" = nobody). */
	static JSONObject fetch(String saloonId, String userId) throws Exception {
		// The loop stops only when a page contains the id or comes back empty; an empty page
		// throws, so a missing salon fails instead of looping forever.
		for (int page = 1; ; page++) {
			HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.SERVER_URLS.SERVER_URL
					+ AppConstants.SERVER_URLS.SALON_LIST_SUB_URL).openConnection();
			// With setDoOutput, HttpURLConnection sends the form body as a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				// The coordinates are Connaught Place; an empty userId fetches the salon as
				// nobody.
				out.write(("serviceId=1&cityId=1&curr_lat=28.6315&curr_Long=77.2167&pageNo=" + page + "&userId=" + userId)
						.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				// The salons are in the response's "object" array; the loop compares their string
				// saloonId values.
				JSONArray salons = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("object");
				if (salons.length() == 0)
					throw new AssertionError("no salon " + saloonId);
				for (int i = 0; i < salons.length(); i++)
					if (salons.getJSONObject(i).getString("saloonId").equals(saloonId))
						return salons.getJSONObject(i);
			}
		}
	}

	static SalonDetail open(JSONObject salon) {
		// Besides SALON_INFO, SalonDetail is given SERVICE_ID "1", which matches the serviceId the
		// salon was fetched with.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalonDetail.class)
				.putExtra("SALON_INFO", salon.toString()).putExtra("SERVICE_ID", "1");
		// setup runs the activity through its lifecycle until it is resumed and visible, so its
		// views are bound when it is returned.
		return Robolectric.buildActivity(SalonDetail.class, intent).setup().get();
	}

	/** Seed user 1, signed in by e-mail (SalonDetail reads isRegisteredByEmail and userId only). */
	static void signInByEmail() {
		Preferences p = Preferences.getInstance();
		// The stored preferences are loaded before the fields are set, so fields not set here keep
		// their stored values when save writes them back.
		p.load(RuntimeEnvironment.getApplication());
		p.userId = "1";
		p.userEmail = "asha@example.com";
		p.userName = "Asha Verma";
		p.isRegisteredByEmail = true;
		p.save(RuntimeEnvironment.getApplication());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Salons() {
	}
}
