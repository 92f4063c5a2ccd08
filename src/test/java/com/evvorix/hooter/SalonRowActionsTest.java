/*
 * Exercises the buttons on one row of each salon list in Robolectric. A test opens SalonList,
 * waits for a tab's rows, and clicks one view of a row through tap. tap idles the main looper and
 * returns the activity the click started, or null when the click only showed a dialog or a toast.
 * Assertions then read the latest dialog, toast or started intent, or query a new DAO. Directions
 * depend on whether the Maps package is installed in the shadow package manager, and the favourite
 * button depends on whether signIn has run.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvorix.hooter.adapter.FavStylistAdapter;
import com.evvorix.hooter.adapter.OffersAdapter;
import com.evvorix.hooter.adapter.SalonListViewAdapter;
import com.evvorix.hooter.adapter.TutorialsAdapter;
import com.evvorix.hooter.dao.DAO;
import com.evvorix.hooter.utils.AppConstants;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buttons of a row in SalonListViewAdapter, OffersAdapter, TutorialsAdapter and FavStylistAdapter. */
public class SalonRowActionsTest extends SalonListBase {

	/** The seed's placeholder image, as the server addresses it. */
	static final String IMG = AppConstants.SERVER_URLS.SERVER_URL.replace("rest/service/", "img/placeholder.png");

	@Test
	public void salonRowDirectionsInfoAndReviews() throws Exception {
		SalonList a = launch(0);
		View mane = row(waitRows(a, 0, 10), 0);
		// With Maps not installed, the directions button starts nothing and shows an alert; its
		// positive button sends the user to the Play Store entry for Maps.
		assertNull(tap(a, mane, R.id.directnButton));
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install Google Maps", shadowOf(install).getMessage());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click on the alert's button is only recorded as a started activity once the looper
		// has run.
		idle();
		assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(a).getNextStartedActivity().getDataString());

		// After installMaps the same button starts ACTION_VIEW with the salon's latitude and
		// longitude joined into the daddr query.
		installMaps();
		Intent maps = tap(a, mane, R.id.directnButton);
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("http://maps.google.com/maps?daddr=28.6315,77.2167", maps.getDataString());

		tap(a, mane, R.id.salonInfoIcon);
		assertEquals("Full-service unisex salon with colour specialists and a quiet spa room.", alertMessage());
		Intent reviews = tap(a, mane, R.id.noOfReviews);
		assertStarted(Reviews.class, reviews);
		// The reviews intent carries the salon id as a string: "1" for the first row.
		assertEquals("1", reviews.getStringExtra("SALON_ID_KEY"));
	}

	@Test
	public void salonRowFavouriteNeedsLoginAndToggles() throws Exception {
		SalonList a = launch(0);
		View glow = row(waitRows(a, 0, 10), 1);
		// Signed out, the button only toasts and writes nothing to the DAO.
		tap(a, glow, R.id.salonFavoriteIcon);
		assertEquals("Please login to use this feature", ShadowToast.getTextOfLatestToast());
		assertFalse(new DAO(a).isSalonFav("2"));

		signIn();
		tap(a, glow, R.id.salonFavoriteIcon);
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertTrue(new DAO(a).isSalonFav("2"));
		assertEquals("Glow Studio", new JSONObject(new DAO(a).getFavSalonList().get(0)).getString("saloonName"));
		// A second tap on the same row undoes the first, so the button toggles the DAO entry.
		tap(a, glow, R.id.salonFavoriteIcon);
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		assertFalse(new DAO(a).isSalonFav("2"));
	}

	@Test
	public void salonRowImagesAndCalls() throws Exception {
		SalonList a = launch(0);
		ListView l = waitRows(a, 0, 10);
		String[] mane = {"+91 11 5550 0101", "+91 98100 00101"};
		// In SalonList rows, salonMenuGallery sends menuImages (1 here) and salonPhotoGallery
		// sends clubImages (2); both send the salon's contact numbers in order.
		assertImages(tap(a, row(l, 0), R.id.salonMenuGallery), 1, mane); // menuImages
		assertImages(tap(a, row(l, 0), R.id.salonPhotoGallery), 2, mane); // clubImages
		// A salon with no images in that list starts nothing and shows a toast.
		assertNull(tap(a, row(l, 1), R.id.salonMenuGallery));
		assertEquals("No images found!", ShadowToast.getTextOfLatestToast());

		// A salon with one number dials it directly; a salon with two or more shows a chooser
		// dialog instead, so tap returns null.
		assertDial(tap(a, row(l, 1), R.id.callSalon), "+91 11 5550 0202");
		assertNull(tap(a, row(l, 0), R.id.callSalon));
		Dialog numbers = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList(mane), Arrays.asList(text(numbers, R.id.phoneNumber1), text(numbers, R.id.phoneNumber2)));
		// With two numbers the third row of the chooser is hidden; the salon in row 2 has three
		// numbers and shows it.
		assertEquals(View.GONE, numbers.findViewById(R.id.phoneLayout3).getVisibility());
		numbers.findViewById(R.id.dialNumber2).performClick();
		assertDial(shadowOf(a).getNextStartedActivity(), "+91 98100 00101");

		assertNull(tap(a, row(l, 2), R.id.callSalon));
		numbers = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, numbers.findViewById(R.id.phoneLayout3).getVisibility());
		numbers.findViewById(R.id.dialNumber3).performClick();
		assertDial(shadowOf(a).getNextStartedActivity(), "+91 98100 00303");
	}

	/** Offers tab rows: Glow Studio (text offer), Bridal Bliss (image offer), Ink Theory (no numbers, no images). */
	@Test
	public void offerRowActions() throws Exception {
		// Tab 8 lists offers, so these rows come from OffersAdapter.
		SalonList a = launch(8);
		ListView l = waitRows(a, 8, 3);
		assertNull(tap(a, row(l, 0), R.id.offersBtn));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("20% off any facial on weekdays before 1 pm.", text(offer, R.id.offersTextV));
		// Glow Studio has a single number, so the offer dialog's call button dials it without a
		// chooser.
		offer.findViewById(R.id.callBtn).performClick();
		assertDial(shadowOf(a).getNextStartedActivity(), "+91 11 5550 0202");
		offer.findViewById(R.id.cancelBtn).performClick();
		assertFalse(offer.isShowing());

		// An offer with an image skips the dialog and opens FullScreenImage with just that one
		// URL.
		Intent image = tap(a, row(l, 1), R.id.offersBtn);
		assertStarted(FullScreenImage.class, image);
		assertArrayEquals(new String[] {IMG}, image.getStringArrayExtra("IMAGE_URLS_KEY"));
		// In offer rows the two gallery buttons are swapped against SalonList: salonMenuGallery
		// sends clubImages and salonPhotoGallery sends menuImages.
		assertImages(tap(a, row(l, 1), R.id.salonMenuGallery), 1, "+91 11 5550 0404"); // clubImages
		assertNull(tap(a, row(l, 1), R.id.salonPhotoGallery)); // menuImages: none
		assertEquals("No images found!", ShadowToast.getTextOfLatestToast());

		View ink = row(l, 2);
		// With no numbers at all, the call button only toasts.
		assertNull(tap(a, ink, R.id.callSalon));
		assertEquals("No contact number(s) found!", ShadowToast.getTextOfLatestToast());
		tap(a, ink, R.id.directnButton);
		assertEquals("Install Google Maps", alertMessage());
		tap(a, ink, R.id.salonInfoIcon);
		assertEquals("Custom tattoos and sterile piercing. Walk-ins only, no phone.", alertMessage());
		assertEquals("6", tap(a, ink, R.id.noOfReviews).getStringExtra("SALON_ID_KEY"));
		// Signing in here, with the list already shown, is enough for the favourite button to add.
		signIn();
		tap(a, ink, R.id.salonFavoriteIcon);
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertTrue(new DAO(a).isSalonFav("6"));
	}

	/** Tutorials tab rows: Mane Street (text), Serene Spa Retreat (two images), Polished Nail Bar (text). */
	@Test
	public void tutorialRowActions() throws Exception {
		// Tab 7 lists tutorials, so these rows come from TutorialsAdapter.
		SalonList a = launch(7);
		ListView l = waitRows(a, 7, 3);
		assertNull(tap(a, row(l, 0), R.id.tutorialsBtn));
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(text(tutorial, R.id.tutorialsTextV).startsWith("Keeping colour bright"));
		// Mane Street has two numbers, so the tutorial's call button opens the number chooser
		// rather than dialling.
		tutorial.findViewById(R.id.callBtn).performClick();
		Dialog numbers = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, numbers.findViewById(R.id.phoneLayout3).getVisibility());
		numbers.findViewById(R.id.dialNumber1).performClick();
		assertDial(shadowOf(a).getNextStartedActivity(), "+91 11 5550 0101");

		String[] serene = {"+91 11 5550 0303", "+91 11 5550 0304", "+91 98100 00303"};
		// An image tutorial opens FullScreenImage with its two images and all three of the salon's
		// numbers.
		assertImages(tap(a, row(l, 1), R.id.tutorialsBtn), 2, serene);
		// As in offer rows, salonMenuGallery sends clubImages (2) and salonPhotoGallery sends
		// menuImages (1).
		assertImages(tap(a, row(l, 0), R.id.salonMenuGallery), 2, "+91 11 5550 0101", "+91 98100 00101"); // clubImages
		assertImages(tap(a, row(l, 0), R.id.salonPhotoGallery), 1, "+91 11 5550 0101", "+91 98100 00101"); // menuImages

		installMaps();
		assertEquals("http://maps.google.com/maps?daddr=28.5245,77.2066", tap(a, row(l, 1), R.id.directnButton).getDataString());
		View polished = row(l, 2);
		tap(a, polished, R.id.salonInfoIcon);
		assertEquals("Manicures, pedicures and nail art.", alertMessage());
		assertEquals("7", tap(a, polished, R.id.noOfReviews).getStringExtra("SALON_ID_KEY"));
		// No signIn has run in this test, so the favourite button only asks for a login.
		tap(a, polished, R.id.salonFavoriteIcon);
		assertEquals("Please login to use this feature", ShadowToast.getTextOfLatestToast());
		assertDial(tap(a, polished, R.id.callSalon), "+91 11 5550 0707");
	}

	/** The stylists sort's rows (Hair): Kabir Anand and Neha Sood of Mane Street, Imran Qureshi of Crown & Comb. */
	@Test
	public void stylistRowActions() throws Exception {
		// Signing in before the launch means the favourite tap below adds straight away.
		signIn();
		SalonList a = launch(0);
		waitRows(a, 0, 10);
		click(a, R.id.sortByFavStylist);
		click(a, R.id.acceptSort);
		// After accepting the sort, tab 0 refills from a new answer; the test waits until Imran
		// Qureshi's row has arrived before reading row 2.
		waitFor(() -> column(list(a, 0), R.id.stylistName).contains("Imran Qureshi"));
		View crown = row(list(a, 0), 2);

		tap(a, crown, R.id.directnButton);
		assertEquals("Install Google Maps", alertMessage());
		installMaps();
		assertEquals("http://maps.google.com/maps?daddr=28.6330,77.2195", tap(a, crown, R.id.directnButton).getDataString());
		tap(a, crown, R.id.salonInfoIcon);
		assertEquals("Men's grooming lounge with a small spa.", alertMessage());
		assertEquals("9", tap(a, crown, R.id.noOfReviews).getStringExtra("SALON_ID_KEY"));
		tap(a, crown, R.id.salonFavoriteIcon);
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertTrue(new DAO(a).isSalonFav("9"));

		String[] numbers = {"+91 11 5550 0909", "+91 98100 00909"};
		// Crown & Comb has no clubImages, so salonMenuGallery, which reads clubImages in stylist
		// rows, only toasts.
		assertNull(tap(a, crown, R.id.salonMenuGallery)); // clubImages: none
		assertEquals("No images found!", ShadowToast.getTextOfLatestToast());
		assertImages(tap(a, crown, R.id.salonPhotoGallery), 1, numbers); // menuImages
		// Two numbers open the chooser; dialNumber1 dials the first of them.
		assertNull(tap(a, crown, R.id.callSalon));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialNumber1).performClick();
		assertDial(shadowOf(a).getNextStartedActivity(), numbers[0]);
	}

	/** A salon with the rating "" shows no stars and its row is bound in full, in each of the four adapters. */
	@Test
	public void rowOfASalonWithAnEmptyRatingIsBound() throws Exception {
		SalonList a = launch(0);
		// Fetches salon 1 as an anonymous user, then blanks its rating; the three paired adapters
		// take items of saloonResponse plus stlitsResponse, while SalonListViewAdapter takes the
		// bare salon.
		JSONObject salon = Salons.fetch("1", "").put("saloonRating", "");
		JSONArray items = new JSONArray().put(new JSONObject().put("saloonResponse", salon)
				.put("stlitsResponse", new JSONObject("{stylistName:'Kabir Anand',stylistFabCount:2}")));
		BaseAdapter[] adapters = {new SalonListViewAdapter(a, new JSONArray().put(salon)), new OffersAdapter(a, items),
				new TutorialsAdapter(a, items), new FavStylistAdapter(a, items)};
		for (BaseAdapter ad : adapters) {
			// A null convertView makes each adapter inflate and bind a fresh row.
			View row = ad.getView(0, null, null);
			// The empty rating must leave the bar at 0, and the call button must still get its
			// listener, which shows binding carried on past the rating.
			assertEquals(0, ((RatingBar) row.findViewById(R.id.salonRating)).getRating(), 0);
			assertTrue(row.findViewById(R.id.callSalon).hasOnClickListeners());
		}
	}

	/** Clicks the view with that id in the row; the activity it started, or null. */
	private static Intent tap(SalonList a, View row, int id) {
		// Clicks the view, runs the main looper so any startActivity is recorded, and pops the
		// next started intent.
		row.findViewById(id).performClick();
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void installMaps() {
		// The shadow package manager reports a package as installed only once it has been given a
		// PackageInfo with applicationInfo set; that is what the directions button checks.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app().getPackageManager()).installPackage(maps);
	}

	private static String alertMessage() {
		// Reads the message of the most recent AlertDialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void assertDial(Intent dial, String number) {
		// A dial intent must be ACTION_DIAL with a tel: URI of the exact number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getDataString());
	}

	/**
	 * Checks a FullScreenImage intent: the number of URLs, every URL equal to IMG, and the
	 * contacts array in the same order.
	 */
	private static void assertImages(Intent gallery, int images, String... contacts) {
		assertStarted(FullScreenImage.class, gallery);
		String[] urls = gallery.getStringArrayExtra("IMAGE_URLS_KEY");
		assertEquals(images, urls.length);
		for (String url : urls)
			assertEquals(IMG, url);
		assertArrayEquals(contacts, gallery.getStringArrayExtra("SALON_CONTACTS_KEY"));
	}
}
