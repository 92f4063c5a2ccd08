/*
 * Drives the SalonDetail screen under Robolectric. Each test fetches one salon through
 * Salons.fetch, opens it with Salons.open, then clicks views and checks texts, background
 * drawables, toasts, dialogs and started intents. Tests that need a user call Salons.signInByEmail
 * before fetching or clicking. Clicks that wait on a server reply are synchronised through
 * waitForToast, directly or via clickAndWait, because the reply is only seen through its toast.
 * Saved state is read back through PersistenceLocal and prefs.
 */
package com.evvorix.hooter;

import static com.evvorix.hooter.Salons.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.evvorix.hooter.utils.PersistenceLocal;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SalonDetail opened with a salon as getSaloon answers it. */
public class SalonDetailTest extends AppTest {

	/**
	 * Drawables have no useful equality, so the resource id recorded by Robolectric's shadow is
	 * compared with R.drawable constants instead.
	 */
	private static int drawableOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The first stylist of the salon's first stylist section. */
	private static View firstStylist(SalonDetail detail) {
		ViewGroup sections = (ViewGroup) detail.findViewById(R.id.stylistLayout);
		// Needs at least one section with at least one laid-out stylist cell; otherwise getChildAt
		// yields null and the next lookup throws.
		return ((GridView) sections.getChildAt(0).findViewById(R.id.seniorStylistGrid)).getChildAt(0);
	}

	/**
	 * For clicks whose result arrives from the server, the toast that reports the answer is the
	 * point at which the views may be checked.
	 */
	private static void clickAndWait(View v, String toast) throws Exception {
		v.performClick();
		waitForToast(toast);
	}

	@Test
	public void showsTheSalonAndRecordsItForLastView() throws Exception {
		JSONObject salon = Salons.fetch("3", "");
		SalonDetail detail = Salons.open(salon);

		View v = detail.getWindow().getDecorView();
		assertEquals("Serene Spa Retreat", text(v, R.id.salonDetailName));
		assertEquals("A-4 Press Enclave Marg, Saket, New Delhi 110017", text(v, R.id.salonDetailAddress));
		assertEquals("SPA, Hair", text(v, R.id.salonDetailServices));
		assertEquals("08:00 AM to 10:00 PM", text(v, R.id.salonDetailTimings));
		assertEquals("Products: Forest Essentials", text(v, R.id.productInformation));
		assertEquals("Credit/Debit Card Facility : Yes", text(v, R.id.creditDebitCardAvailable));
		assertEquals(View.VISIBLE, v.findViewById(R.id.genderMaleIcon).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.genderFemaleIcon).getVisibility());
		// Delta 0 means the bar must hold exactly the parsed float, e.g. "4.5" must show 4.5
		// stars.
		assertEquals(Float.valueOf(salon.getString("saloonRating")), ((RatingBar) v.findViewById(R.id.salonDetailRating)).getRating(), 0);
		// Only the " reviews" and " km" suffixes are fixed here; the numbers come from the fetched
		// JSON.
		assertEquals(salon.getString("sallonReviewCount") + " reviews", text(v, R.id.noOfReviews));
		assertEquals(salon.getString("saloonDstfrmCurrLocation") + " km", text(v, R.id.directnButton));
		assertEquals("Delhi NCR", text(v, R.id.locationLabel));
		assertEquals(View.VISIBLE, v.findViewById(R.id.menuImage1).getVisibility());
		// The visible first slots and gone second slots check that unused image slots are hidden
		// rather than shown empty.
		assertEquals(View.GONE, v.findViewById(R.id.menuImage2).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.galleryImage1).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.galleryImage2).getVisibility());
		assertEquals("SPA", text(v, R.id.stylistServiceCategoryName));
		assertEquals("Meera Iyer", text(firstStylist(detail), R.id.stylistName));

		// The stored map is keyed by salon id with the salon's JSON string as value; wildcards
		// keep the unchecked cast harmless.
		Map<?, ?> lastViews = (Map<?, ?>) PersistenceLocal.readObjectFromFile(detail, "LastViewsList");
		assertEquals(salon.toString(), lastViews.get("3"));
	}

	@Test
	public void salonWithoutImagesOrStylistsSaysSo() throws Exception {
		SalonDetail detail = Salons.open(Salons.fetch("8", ""));
		View v = detail.getWindow().getDecorView();

		assertEquals("No images", text(v, R.id.moreMenuImageText));
		assertEquals("No images", text(v, R.id.moreGalleryImageText));
		assertEquals("Credit/Debit Card Facility : No", text(v, R.id.creditDebitCardAvailable));
		assertEquals(View.GONE, v.findViewById(R.id.genderFemaleIcon).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.emptyView).getVisibility());
		// With no menu images the layout's click must not open a viewer; getNextStartedActivity
		// returns null when nothing was started.
		v.findViewById(R.id.menuImageLayout).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void callDialsTheOnlyNumberOrOffersEach() throws Exception {
		// Salon 2 dials straight away, while salon 3 shows a chooser dialog; ACTION_DIAL opens the
		// dialer without placing the call.
		SalonDetail one = Salons.open(Salons.fetch("2", ""));
		one.findViewById(R.id.callSalon).performClick();
		Intent dial = shadowOf(one).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+91 11 5550 0202", dial.getData().toString());

		SalonDetail three = Salons.open(Salons.fetch("3", ""));
		three.findViewById(R.id.callSalon).performClick();
		Dialog numbers = ShadowDialog.getLatestDialog();
		assertEquals("+91 11 5550 0304", text(numbers.getWindow().getDecorView(), R.id.phoneNumber2));
		// The third button must dial the third number, not the one shown in the second field.
		numbers.findViewById(R.id.dialNumber3).performClick();
		assertEquals("tel:+91 98100 00303", shadowOf(three).getNextStartedActivity().getData().toString());
	}

	@Test
	public void directionsNeedTheNetworkAndOpenMapsOrItsInstall() throws Exception {
		SalonDetail detail = Salons.open(Salons.fetch("3", ""));
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline case; a null active network is
		// what the screen sees as offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		detail.findViewById(R.id.directnButton).performClick();
		assertEquals("Unable to fetch data, kindly enable internet settings!", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		// A hand-built maps package is installed into Robolectric's package manager so the screen
		// finds the app; deleting it later takes the install path.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(detail.getPackageManager()).installPackage(maps);
		detail.findViewById(R.id.directnButton).performClick();
		// daddr carries the salon's latitude and longitude as the destination.
		assertEquals("http://maps.google.com/maps?daddr=28.5245,77.2066", shadowOf(detail).getNextStartedActivity().getDataString());

		shadowOf(detail.getPackageManager()).deletePackage(maps.packageName);
		detail.findViewById(R.id.directnButton).performClick();
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install Google Maps", shadowOf(install).getMessage());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Work posted by the dialog's button must run before the started intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(detail).getNextStartedActivity().getDataString());
		// Sending the user to the store also finishes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void infoShowsTheSalonsInfo() throws Exception {
		SalonDetail detail = Salons.open(Salons.fetch("3", ""));
		detail.findViewById(R.id.salonInfoIcon).performClick();
		assertEquals("Day spa with steam, massage and hair care.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void ratingNeedsStarsAndASignedInUser() throws Exception {
		SalonDetail detail = Salons.open(Salons.fetch("3", ""));
		detail.findViewById(R.id.rateButton).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();

		// Submitting with zero stars only toasts and keeps the dialog open, so nothing is sent.
		rating.findViewById(R.id.submitRating).performClick();
		assertEquals("Please give rating", ShadowToast.getTextOfLatestToast());
		assertTrue(rating.isShowing());

		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
		rating.findViewById(R.id.submitRating).performClick();
		assertEquals("Please login to submit reveiw", ShadowToast.getTextOfLatestToast());
		// With stars but no signed-in user the dialog closes and SignUp is opened instead of
		// sending the review.
		assertEquals(SignUp.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertFalse(rating.isShowing());
	}

	@Test
	public void submittedRatingChangesTheSalonsReviewCountAndRating() throws Exception {
		Salons.signInByEmail();
		JSONObject before = Salons.fetch("9", "1");
		SalonDetail detail = Salons.open(before);
		detail.findViewById(R.id.rateButton).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
		((EditText) rating.findViewById(R.id.reviewText)).setText("Rushed trim.");
		clickAndWait(rating.findViewById(R.id.submitRating), "We have received your valuable feedback, Thanks!");

		// Worked example: 4 reviews at 3.5 before, so count is 5 and the expected rating is (3.5 ×
		// 4 + 2) / 5 = 3.2.
		int count = before.getInt("sallonReviewCount") + 1;
		assertEquals(count + " reviews", text(detail.getWindow().getDecorView(), R.id.noOfReviews));
		// The flag records that the user's reviews changed.
		assertTrue(prefs(detail).isUserReviewChanged);
		JSONObject after = Salons.fetch("9", "1");
		assertEquals(count, after.getInt("sallonReviewCount"));
		// The 0.05 tolerance accepts a stored average that differs slightly from the exact mean.
		assertEquals((before.getDouble("saloonRating") * (count - 1) + 2) / count, after.getDouble("saloonRating"), 0.05);
	}

	@Test
	public void stylistHeartRemovesAndAddsTheFavourite() throws Exception {
		Salons.signInByEmail();
		JSONObject salon = Salons.fetch("3", "1");
		// This JSON path, services[0].groups[0].stylistresp[0], is expected to describe the cell
		// that firstStylist returns.
		int count = salon.getJSONArray("services").getJSONObject(0).getJSONArray("groups").getJSONObject(0)
				.getJSONArray("stylistresp").getJSONObject(0).getInt("stylistFabCount");
		View stylist = firstStylist(Salons.open(salon));
		View heart = stylist.findViewById(R.id.stylistFavButton);
		assertEquals(count + " favorites", text(stylist, R.id.stylistReviewCount));
		assertEquals(R.drawable.ic_stylist_favoritefill, drawableOf(heart));

		// Unlike clickAndWait, the grid's getView runs between the click and the toast, so the
		// view must not lose the pending change.
		heart.performClick();
		GridView grid = (GridView) stylist.getParent();
		grid.getAdapter().getView(0, null, grid); // the grid redraws before the request is answered
		waitForToast("Stylist removed from your favourites");
		// The stylist and heart references predate the redraw, so these checks confirm the same
		// cell was updated in place.
		assertEquals((count - 1) + " favorites", text(stylist, R.id.stylistReviewCount));
		assertEquals(R.drawable.ic_stylist_favorite, drawableOf(heart));

		clickAndWait(heart, "Stylist added to your favourites");
		assertEquals(count + " favorites", text(stylist, R.id.stylistReviewCount));
		assertEquals(R.drawable.ic_stylist_favoritefill, drawableOf(heart));
	}

	/** A list fetched without a userId carries JSON-null flags; the empty heart must add. */
	@Test
	public void emptyHeartOfAStylistWithoutAFlagAdds() throws Exception {
		View stylist = firstStylist(Salons.open(Salons.fetch("9", "")));
		View heart = stylist.findViewById(R.id.stylistFavButton);
		assertEquals(R.drawable.ic_stylist_favorite, drawableOf(heart));
		heart.performClick();
		// Signed out, the click only toasts and the heart stays empty.
		assertEquals("You need to be logged in to do this!", ShadowToast.getTextOfLatestToast());

		Salons.signInByEmail();
		clickAndWait(heart, "Stylist added to your favourites");
		assertEquals(R.drawable.ic_stylist_favoritefill, drawableOf(heart));
		// The heart just filled must now take the remove path.
		clickAndWait(heart, "Stylist removed from your favourites");
	}

	@Test
	public void favouriteSalonIsStoredAndShownInTheProfile() throws Exception {
		Salons.signInByEmail();
		SalonDetail detail = Salons.open(Salons.fetch("12", ""));
		View heart = detail.findViewById(R.id.salonFavoriteButton);
		assertEquals(R.drawable.ic_favorite, drawableOf(heart));
		// The toast is read without waiting, so the salon favourite is reported at once, before
		// any server answer.
		heart.performClick();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_favoritefill, drawableOf(heart));
		// The flag marks favourites as changed for screens that list them.
		assertTrue(prefs(detail).isFavChanged);

		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// pages; page 1 holds the favourites.
		UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
		((ViewPager) profile.findViewById(R.id.myProfilePager)).setCurrentItem(1);
		Fragment tab = profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myProfilePager + ":1");
		ListView favourites = (ListView) tab.getView().findViewById(R.id.dataList);
		// Exactly one row, so the signed-in user has no other favourite salon.
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("Silk Strands", text(favourites.getAdapter().getView(0, null, favourites), R.id.favSalonName));

		// The heart still belongs to the detail screen opened earlier, so the salon is removed
		// there and the icon empties again.
		heart.performClick();
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_favorite, drawableOf(heart));
	}

	@Test
	public void checkinNeedsAFacebookLogin() throws Exception {
		SalonDetail detail = Salons.open(Salons.fetch("3", ""));
		detail.findViewById(R.id.checkinBtn).performClick();
		// Signed out, checkin is refused with a login prompt.
		assertEquals("Please login to checkin", ShadowToast.getTextOfLatestToast());

		Salons.signInByEmail();
		detail.findViewById(R.id.checkinBtn).performClick();
		// An e-mail sign-in is still refused, because checkin needs a Facebook login.
		assertEquals("You need to be logged in through Facebook to checkin!", ShadowToast.getTextOfLatestToast());
	}
}
