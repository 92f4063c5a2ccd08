/*
 * Shows a three-page image walkthrough. The drawable ids go to HelperTutorialAdapter, the pager
 * shows them, and a CirclePageIndicator tracks the current page.
 */
package com.evvorix.hooter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.evvorix.hooter.adapter.HelperTutorialAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class Tutorial extends Activity {
	private PagerAdapter mPagerAdapter;
	/**
	 * The array order is the page order.
	 */
	private int[] imageIds = {R.drawable.home01, R.drawable.hair01, R.drawable.rating01};
	private CirclePageIndicator pageIndicator;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// indicator
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);

		mPagerAdapter = new HelperTutorialAdapter(Tutorial.this, imageIds);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		
		// Bound after setAdapter, since the indicator takes its page count from the pager's
		// adapter.
		pageIndicator.setViewPager(mPager);

	}
}
