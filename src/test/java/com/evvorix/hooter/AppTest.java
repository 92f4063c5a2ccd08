package com.evvorix.hooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvorix.hooter.utils.AppConstants;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.VolleySingleton;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Base of the app's tests: the stand-in backend on the port the app's setting names, and a fresh Volley queue. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The backend these tests started; null when one was already running (started by hand). */
	protected static BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		// A fresh application is built for each test, so the queue made for the previous one is
		// dropped by clearing the singleton.
		Field f = VolleySingleton.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// The field is static, so the backend is started once and shared by every later test in
		// the run.
		if (backend == null) {
			try {
				// The port comes from the app's own server URL, so the app and this backend always
				// agree on it.
				backend = BackendServer.start(URI.create(AppConstants.SERVER_URLS.SERVER_URL).getPort());
			} catch (BindException alreadyRunning) {
				// started by hand, as the README says
			}
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 500 rounds of 20 ms, about 10 s plus idling time. Idling comes first so
		// callbacks already posted run before each check.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Intent waitForStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only peeks here, so the intent is still there for getNextStartedActivity to
				// take.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static Preferences prefs(Activity activity) {
		// Reloads from storage so values the app saved since the last read are seen.
		Preferences.getInstance().load(activity);
		return Preferences.getInstance();
	}
}
