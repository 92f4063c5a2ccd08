/*
 * Shows a ViewPager tutorial in which each page displays one drawable resource from the array,
 * loaded by Picasso. Every page's button starts SignUp and finishes the current activity, so the
 * tutorial can be left from any page. Pages are inflated per position and removed again in
 * destroyItem.
 */
package com.evvorix.hooter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvorix.hooter.R;
import com.evvorix.hooter.SignUp;
import com.squareup.picasso.Picasso;

public class HelperTutorialAdapter extends PagerAdapter{

	private Activity _activity;
	private LayoutInflater inflater;
	private int[] imageArray;
	/**
	 * Both fields are overwritten on each page built, so they refer to the most recently
	 * instantiated page.
	 */
	private ImageView goButton,imageV;
	
	public HelperTutorialAdapter(Activity activity,int[] imageArrays) {
		super();
		this._activity = activity;
		this.imageArray=imageArrays;
		// This inflater is replaced in every instantiateItem call.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		return imageArray.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		 return view == ((RelativeLayout) object);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((RelativeLayout) object);

	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater=(LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.launch_tutorial_layout, container,
				false);
		imageV=(ImageView)viewLayout.findViewById(R.id.tutorialImageV);
		goButton=(ImageView)viewLayout.findViewById(R.id.gotTutorialBtn);
		goButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(_activity,SignUp.class);
				_activity.startActivity(intent);
				// Finishing here takes the tutorial activity off the back stack after SignUp
				// starts.
				_activity.finish();
				
			}
		});
		
		// imageArray holds resource ids, so Picasso loads a drawable resource rather than a URL.
		Picasso.with(_activity).load(imageArray[position]).error(R.drawable.no_image).into(imageV);
		((ViewPager) container).addView(viewLayout);

		return viewLayout;
		
	}

}
