/*
 * Orders JSON salon records by their "saloonRating" string, highest first; a missing or empty
 * rating counts as 0.0 and sorts last.
 */
package com.evvorix.hooter.utils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingComparator implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		String saloonRatingLeft = "";
		String saloonRatingRight = "";
		try {
			saloonRatingLeft = lhs.has("saloonRating") ? lhs.getString("saloonRating") : "";
			saloonRatingRight = rhs.has("saloonRating") ? rhs.getString("saloonRating") : "";
			if(saloonRatingLeft == null | saloonRatingLeft.length() == 0)
				saloonRatingLeft = "0.0";
			if(saloonRatingRight == null | saloonRatingRight.length() == 0)
				saloonRatingRight = "0.0";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// E.g. "3.0" against "4.5" gives a negative number, negated to positive, so rhs sorts
		// first.
		return -Float.valueOf(saloonRatingLeft).compareTo(Float.valueOf(saloonRatingRight));	
	}
}
