/*
 * Tests that the review count on SalonDetail opens Reviews with the salon's id, and that Reviews
 * fills its list from the backend's reviews. It also tests that a recycled row resets the reviewer
 * picture to the default when the next reviewer has none.
 */
package com.evvorix.hooter;

import static com.evvorix.hooter.Salons.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The review count on SalonDetail opens Reviews, which lists getReviewBySaloon's reviews. */
public class ReviewsTest extends AppTest {

	@Test
	public void reviewCountOpensTheSalonsReviews() throws Exception {
		SalonDetail detail = Salons.open(Salons.fetch("3", ""));
		detail.findViewById(R.id.noOfReviews).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Reviews.class.getName(), intent.getComponent().getClassName());
		// Only the salon id is passed, and Reviews fetches the reviews itself.
		assertEquals("3", intent.getStringExtra("SALON_ID_KEY"));

		Reviews reviews = Robolectric.buildActivity(Reviews.class, intent).setup().get();
		final ListView list = (ListView) reviews.findViewById(R.id.reviewList);
		// The adapter is set only once the network answer arrives, so its presence marks loaded
		// data.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Asha Verma", text(row, R.id.reviewUserName));
		// The review date is shown inside parentheses.
		assertEquals("(2024-03-15)", text(row, R.id.userReviewDate));
		assertEquals("The most relaxing massage in town.", text(row, R.id.userReview));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.userRatingIndicator)).getRating(), 0);
	}

	/** Rohan's picture, then Asha's review (no picture) in the same recycled row: the default picture. */
	@Test
	public void recycledRowOfAReviewerWithoutPictureShowsTheDefault() throws Exception {
		Reviews reviews = Robolectric.buildActivity(Reviews.class, new Intent().putExtra("SALON_ID_KEY", "1")).setup().get();
		final ListView list = (ListView) reviews.findViewById(R.id.reviewList);
		waitFor(() -> list.getAdapter() != null);
		// The order of the two reviews is not assumed, so Rohan's index is found from the first
		// row's name.
		int rohan = text(list.getAdapter().getView(0, null, list), R.id.reviewUserName).equals("Rohan Mehta") ? 0 : 1;
		View row = list.getAdapter().getView(rohan, null, list);
		final ImageView picture = (ImageView) row.findViewById(R.id.reviewUserImage);
		// Waits until the loaded picture replaces the default, so that the recycled row really
		// carries another picture.
		waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.icon_person); // loaded
		// Passing the same row back as the convertView reuses it for Asha, who has no picture, so
		// the adapter must put the default back rather than leave Rohan's picture there.
		list.getAdapter().getView(1 - rohan, row, list);
		assertEquals(R.drawable.icon_person, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}
}
