/*
 * Shows the static "About us" layout; the activity keeps no state and handles no input.
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.os.Bundle;

/** The "About us" screen. */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
