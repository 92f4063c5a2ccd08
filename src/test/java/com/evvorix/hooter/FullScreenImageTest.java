package com.evvorix.hooter;

import static com.evvorix.hooter.Salons.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvorix.hooter.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A23: SalonDetail's menu and gallery strips open FullScreenImage, a pager with call and close on each page. */
public class FullScreenImageTest extends AppTest {

	@Test
	public void stripsOpenTheirImagesWithCallAndClose() throws Exception {
		JSONObject salon = Salons.fetch("12", "");
		String[] contacts = Utils.convertJSONArrayToStringArray(salon.getJSONArray("saloonContact"));
		SalonDetail detail = Salons.open(salon);
		detail.findViewById(R.id.menuImageLayout).performClick();
		Intent menu = shadowOf(detail).getNextStartedActivity();
		assertEquals(FullScreenImage.class.getName(), menu.getComponent().getClassName());
		assertArrayEquals(Utils.convertJSONArrayToStringArray(salon.getJSONArray("menuImages")), menu.getStringArrayExtra("IMAGE_URLS_KEY"));
		assertArrayEquals(contacts, menu.getStringArrayExtra("SALON_CONTACTS_KEY"));
		detail.findViewById(R.id.galleryImageLayout).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertArrayEquals(Utils.convertJSONArrayToStringArray(salon.getJSONArray("clubImages")), gallery.getStringArrayExtra("IMAGE_URLS_KEY"));
		assertArrayEquals(contacts, gallery.getStringArrayExtra("SALON_CONTACTS_KEY"));

		FullScreenImage images = Robolectric.buildActivity(FullScreenImage.class, gallery).setup().get();
		ViewPager pager = (ViewPager) images.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		page.findViewById(R.id.callButton).performClick();
		Dialog numbers = ShadowDialog.getLatestDialog();
		assertEquals(contacts[0], text(numbers.getWindow().getDecorView(), R.id.phoneNumber1));
		assertEquals(View.GONE, numbers.findViewById(R.id.phoneLayout3).getVisibility());
		numbers.findViewById(R.id.dialNumber2).performClick();
		Intent dial = shadowOf(images).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + contacts[1], dial.getDataString());

		page.findViewById(R.id.cancelButton).performClick();
		assertTrue(images.isFinishing());
	}
}
