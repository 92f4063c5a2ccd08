/*
 * Shows a set of images full screen in a swipeable pager. The launching intent supplies the image
 * URLs and contact strings as string-array extras, and FullScreenImageAdapter builds the pages
 * from them.
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.evvorix.hooter.adapter.FullScreenImageAdapter;

public class FullScreenImage extends Activity {

	private PagerAdapter mPagerAdapter;
	private ViewPager mPager;
	private int position;
	private Intent intent;
	private String[] salonImageArray;
	private String[] contactArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);
		
		intent = getIntent();
		// Always zero, so the pager opens on the first image.
		position = 0;
		
		// getStringArrayExtra returns null when the extra is absent.
		salonImageArray = intent.getStringArrayExtra("IMAGE_URLS_KEY");
		contactArray =  intent.getStringArrayExtra("SALON_CONTACTS_KEY");
		mPagerAdapter = new FullScreenImageAdapter(this, salonImageArray, contactArray);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		// Must follow setAdapter, since the pager needs its pages before it can select one.
		mPager.setCurrentItem(position);
				
	}

	@Override
	protected void onDestroy() {
		// Destroys the pages, which stops their clocks.
		mPager.setAdapter(null);
		super.onDestroy();
	}
       
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_full_screen_image, menu);
		
		return true;
	}

}
