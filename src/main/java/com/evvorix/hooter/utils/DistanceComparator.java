/*
 * Orders JSON salon records by the numeric string "saloonDstfrmCurrLocation", nearest first; a
 * missing or empty value counts as 0.0.
 */
package com.evvorix.hooter.utils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class DistanceComparator implements Comparator<JSONObject>{
	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		String saloonDistLeft = "";
		String saloonDistRight = "";
		try {
			saloonDistLeft = lhs.has("saloonDstfrmCurrLocation") ? lhs.getString("saloonDstfrmCurrLocation") : "";
			saloonDistRight = rhs.has("saloonDstfrmCurrLocation") ? rhs.getString("saloonDstfrmCurrLocation") : "";
			if(saloonDistLeft == null | saloonDistLeft.length() == 0)
				saloonDistLeft = "0.0";
			if(saloonDistRight == null | saloonDistRight.length() == 0)
				saloonDistRight = "0.0";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// E.g. "2.5" against "" compares 2.5 with 0.0 and returns a positive number, so rhs sorts
		// first.
		return Float.valueOf(saloonDistLeft).compareTo(Float.valueOf(saloonDistRight));
	}
}
