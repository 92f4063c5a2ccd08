/*
 * Hosts the login fragment as the whole content of the screen. It adds the fragment only on a
 * fresh start, because after a rotation or process restore the fragment manager brings back the
 * fragment it already had.
 */
package com.evvorix.hooter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evvorix.hooter.fragments.LoginFragment;

/** Sign-up screen: hosts LoginFragment (e-mail and Facebook login). */
public class SignUp extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the fragment manager is restoring the earlier LoginFragment, so
		// adding another here would stack a second copy over it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
		}
	}
}
