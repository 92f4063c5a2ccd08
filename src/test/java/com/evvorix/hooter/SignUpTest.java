/*
 * Tests sign-up by e-mail: client-side checks, the server's refusals, a one-time code followed by
 * name and gender, a known address going straight Home, skipping, and the hand-off to Facebook's
 * login activity. submit builds a fresh SignUp, fills the address and presses submit. The full
 * new-user flow reads the code from the in-process backend, so that test is skipped when no
 * backend is running. Results are read from the started intent, toasts and saved Preferences.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvorix.hooter.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-up by e-mail and its one-time code, skip, and the hand-off to Facebook's login. */
public class SignUpTest extends AppTest {

	/**
	 * Each call builds a new SignUp, so nothing typed in an earlier call carries over.
	 */
	private static SignUp submit(String email) {
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		((EditText) signUp.findViewById(R.id.userEmailLabel)).setText(email);
		signUp.findViewById(R.id.submitEmail).performClick();
		return signUp;
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void blankAndInvalidAddressesAreRefused() throws Exception {
		// An empty address and one without an @ are both refused before any request, so no
		// activity starts.
		SignUp signUp = submit("");
		assertEquals("Email can't be left blank!", ShadowToast.getTextOfLatestToast());

		((EditText) signUp.findViewById(R.id.userEmailLabel)).setText("asha.example.com");
		signUp.findViewById(R.id.submitEmail).performClick();
		assertEquals("Please provide valid inputs!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void newAddressIsVerifiedByCodeAndNamed() throws Exception {
		// Skips the test when there is no backend to read the one-time code from.
		assumeNotNull(backend);
		// The timestamp makes the address new on every run, so the server takes the new-user path.
		String email = "new" + System.nanoTime() + "@example.com";
		Intent next = waitForStarted(submit(email));
		assertEquals(UserVerification.class.getName(), className(next));

		UserVerification verification = Robolectric.buildActivity(UserVerification.class, next).setup().get();
		((EditText) verification.findViewById(R.id.verificationCodeLabel)).setText(backend.lastOtpFor(email));
		verification.findViewById(R.id.verifyButton).performClick();
		waitForToast("Verified! Please enter name and gender");
		assertTrue(verification.findViewById(R.id.userNameLabel).isEnabled());
		Spinner gender = (Spinner) verification.findViewById(R.id.userGenderLabel);
		assertTrue(gender.isEnabled());

		((EditText) verification.findViewById(R.id.userNameLabel)).setText("Meera Nair");
		// The property is set only around the selection and cleared in finally, so tests after
		// this one see Robolectric's default spinner behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the selection goes through a layout pass, as on a device
		try {
			// Position 1 of the gender spinner is saved as "Female", which is checked below.
			gender.setSelection(1);
			ShadowLooper.idleMainLooper();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		verification.findViewById(R.id.submitUserInfoButton).performClick();
		assertEquals(Home.class.getName(), className(waitForStarted(verification)));
		assertEquals("Meera Nair is connected!", ShadowToast.getTextOfLatestToast());
		Preferences prefs = prefs(verification);
		assertEquals(email, prefs.userEmail);
		assertEquals("Female", prefs.userGender);
		assertTrue(prefs.isRegisteredByEmail);
		assertTrue(prefs.isEmailVerified);
	}

	@Test
	public void wrongCodeShowsTheServersMessage() throws Exception {
		// UserVerification needs a stored userId to verify a code against; seed user 3 is used.
		Preferences p = Preferences.getInstance();
		p.load(RuntimeEnvironment.getApplication());
		p.userId = "3";
		p.save(RuntimeEnvironment.getApplication());

		UserVerification verification = Robolectric.buildActivity(UserVerification.class).setup().get();
		((EditText) verification.findViewById(R.id.verificationCodeLabel)).setText("000000");
		verification.findViewById(R.id.verifyButton).performClick();
		waitForToast("Invalid verification code!");
		// After a refused code, the name field stays disabled.
		assertFalse(verification.findViewById(R.id.userNameLabel).isEnabled());
	}

	@Test
	public void verifiedAddressGoesHome() throws Exception {
		// An address that is already verified skips the code: the user is stored, Home starts and
		// SignUp finishes.
		SignUp signUp = submit("asha@example.com");
		assertEquals(Home.class.getName(), className(waitForStarted(signUp)));
		Preferences prefs = prefs(signUp);
		assertEquals("1", prefs.userId);
		assertEquals("Asha Verma", prefs.userName);
		assertTrue(prefs.isEmailVerified);
		assertTrue(signUp.isFinishing());
	}

	/** The server refuses an address the app's check lets through (a doubled dot): its message is shown. */
	@Test
	public void refusedAddressShowsTheServersMessage() throws Exception {
		// The doubled dot passes the app's own check and is refused only by the server, whose
		// message is shown as the toast.
		SignUp signUp = submit("meera..nair@example.com");
		waitForToast("Please enter a valid e-mail address");
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void skipOpensHomeNowAndAtTheNextLaunch() throws Exception {
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		// Skip starts Home at once and closes SignUp.
		signUp.findViewById(R.id.skipSignUp).performClick();
		assertEquals(Home.class.getName(), className(shadowOf(signUp).getNextStartedActivity()));
		assertTrue(signUp.isFinishing());

		// A later launch of Splash also goes straight to Home, so the skip was stored.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(Home.class.getName(), className(waitForStarted(splash)));
	}

	/** Facebook's own sign-in screen needs Facebook's servers: the test ends at the hand-off. */
	@Test
	public void facebookButtonHandsOffToFacebookLogin() throws Exception {
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		// The test ends at the started activity's class name, since Facebook's own sign-in screen
		// needs Facebook's servers.
		signUp.findViewById(R.id.loginButton).performClick();
		assertEquals("com.facebook.LoginActivity", className(shadowOf(signUp).getNextStartedActivity()));
	}
}
