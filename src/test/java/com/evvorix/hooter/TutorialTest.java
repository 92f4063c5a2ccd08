/*
 * Builds the Tutorial activity under Robolectric and checks that its pager holds three pages. It
 * then moves to the last page through the circle indicator, not the pager, so the indicator's link
 * to the pager is tested too, and checks that the button on that page starts SignUp and finishes
 * the tutorial.
 */
package com.evvorix.hooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The tutorial's three pages, moved by the dot indicator; the last page's button opens sign-up. */
public class TutorialTest extends AppTest {

	@Test
	public void lastPageButtonOpensSignUp() throws Exception {
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());

		((CirclePageIndicator) tutorial.findViewById(R.id.pageIndicator)).setCurrentItem(2);
		// Runs the main looper's queued tasks so that the pager's current item is read only after
		// the change has been processed.
		ShadowLooper.idleMainLooper();
		assertEquals(2, pager.getCurrentItem());

		View lastPage = pager.getChildAt(pager.getChildCount() - 1);
		lastPage.findViewById(R.id.gotTutorialBtn).performClick();
		// getNextStartedActivity gives null when nothing was started, so a missing start fails
		// here with a NullPointerException.
		assertEquals(SignUp.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}
}
