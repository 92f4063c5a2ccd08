/*
 * Pages through image URLs in a ViewPager, one full-screen page each, with Picasso loading each
 * image into a zoomable view while a progress bar shows. Each page also has a clock label,
 * refreshed by a Handler that is stored as the page's tag so destroyItem can cancel it. Every
 * page's call and cancel buttons send clicks to the adapter's own onClick. Call dials a single
 * contact directly or opens a dialog listing two or three numbers, and cancel finishes the
 * activity.
 */
package com.evvorix.hooter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvorix.hooter.R;
import com.evvorix.hooter.utils.TouchImageView;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FullScreenImageAdapter extends PagerAdapter implements View.OnClickListener {

	private Activity _activity;
	/**
	 * Image URLs, one per page; the array length is the page count returned by getCount.
	 */
	private String[] salonImageArray;
	private LayoutInflater inflater;
	/**
	 * Phone numbers used by the call button; onClick branches on lengths 0, 1, 2 and 3, and with
	 * four or more none of the dialog's switch cases match, so the dialog shows with its layout
	 * defaults.
	 */
	private String[] contactArray;
	private Button callButton,cancelButton;

	// constructor
	public FullScreenImageAdapter(Activity activity,
			String[] salonImageArray,String[] contacts) {
		this._activity = activity;
		this.salonImageArray = salonImageArray;
		this.contactArray=contacts;
		
	}

	@Override
	public int getCount() {
		return this.salonImageArray.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is the RelativeLayout root that instantiateItem returns, so view and
		// key are the same instance.
		return view == ((RelativeLayout) object);
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflater is fetched again for every page instead of being reused from an earlier
		// call.
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false and then calling addView keeps the inflated root
		// itself as the returned key.
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		final TouchImageView imgDisplay=(TouchImageView) viewLayout.findViewById(R.id.fullImageView);
		final ProgressBar fullImgProgress=(ProgressBar)viewLayout.findViewById(R.id.fullImgProgressBar);
		

		// The clock belongs to this page; the button fields are overwritten on each page built,
		// so they always refer to the most recently instantiated page, not the visible one.
		final TextView timeHolder=(TextView)viewLayout.findViewById(R.id.timerLabel);
		timeHolder.setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
		
		callButton=(Button)viewLayout.findViewById(R.id.callButton);
		callButton.setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
		
		cancelButton=(Button)viewLayout.findViewById(R.id.cancelButton);
		cancelButton.setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
		
		callButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// On failure Picasso shows the no_image drawable and onError shows a toast; only onSuccess
		// hides the progress bar, so it stays visible after an error.
		Picasso.with(_activity).load(salonImageArray[position]).error(R.drawable.no_image).into(imgDisplay, new Callback(){

			@Override
			public void onSuccess() {
				fullImgProgress.setVisibility(View.GONE);
				// Sets the zoom level to 1 once the bitmap has arrived.
				imgDisplay.setZoom(1);
				
			}

			@Override
			public void onError() {
				Toast.makeText(_activity, "Error fetching data, please try after sometime!", Toast.LENGTH_SHORT).show();
				
			}});
		
		// Formats the time as, for example, "03:07 PM" and lowercases it to "03:07 pm"; it is set
		// here so the label is filled before the handler first runs.
		SimpleDateFormat formatter=new SimpleDateFormat("hh:mm aa",Locale.US);
		timeHolder.setText(formatter.format(new Date()).toLowerCase(Locale.US));
		
		// The Handler binds to the thread running instantiateItem, so the runnable runs on that
		// thread and may update the label.
		final Handler handler=new Handler();

		// Refreshes this page's clock every 60 seconds and reposts itself until destroyItem
		// removes it.
		final Runnable run = new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter=new SimpleDateFormat("hh:mm aa",Locale.US);
				timeHolder.setText(formatter.format(new Date()).toLowerCase(Locale.US));
				// Rescheduling from inside run keeps the chain going until the callbacks are
				// removed.
				handler.postDelayed(this, 60000);

			}

		};
		
		// The first tick runs after 50 ms and then every 60 s, not aligned to minute boundaries,
		// so a minute change can show up to 60 s late.
		handler.postDelayed(run, 50);
		// destroyItem casts this tag back to Handler, so the tag must not be replaced by anything
		// else on this view.
		viewLayout.setTag(handler);
		((ViewPager) container).addView(viewLayout);

		return viewLayout;

	}

	/**
	 * Removes the page view and cancels the clock runnable posted for it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
		((Handler) ((View) object).getTag()).removeCallbacksAndMessages(null);

	}

	@Override
	public void onClick(View view) {
		
		// One listener serves the call and cancel buttons of every page, so the button is told
		// apart by its id.
		switch(view.getId())
		{
		case R.id.callButton:
			// With no numbers there is nothing to dial, so only a toast is shown.
			if (contactArray.length == 0) {
				Utils.showToast(_activity, "No contact number(s) found!");
			} else if (contactArray.length == 1) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + contactArray[0]));
				_activity.startActivity(intent);
			} else {
				// Two or more numbers get a dialog with a dial icon per number, each building its
				// own ACTION_DIAL intent.
				final Dialog dialog = new Dialog(_activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.call_alert_dialog);
				// A transparent decor background lets the dialog layout's own background show.
				dialog.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);

				Button cancel = (Button) dialog
						.findViewById(R.id.cancelCallDialog);
				// The dialog's cancel button only dismisses the dialog and leaves the activity
				// open.
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				cancel.setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
			
				switch (contactArray.length) {
				// With two numbers the third row is hidden and only the first two rows are filled
				// and wired.
				case 2:
					dialog.findViewById(R.id.phoneLayout3).setVisibility(View.GONE);
					((TextView) dialog.findViewById(R.id.phoneNumber1))
							.setText(contactArray[0]);
					((TextView) dialog.findViewById(R.id.phoneNumber1)).setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
					
					((TextView) dialog.findViewById(R.id.phoneNumber2))
							.setText(contactArray[1]);
					((TextView) dialog.findViewById(R.id.phoneNumber2)).setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
					((ImageView) dialog.findViewById(R.id.dialNumber1))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + contactArray[0]));
									_activity.startActivity(intent);

								}
							});
					((ImageView) dialog.findViewById(R.id.dialNumber2))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + contactArray[1]));
									_activity.startActivity(intent);

								}
							});

					break;

				case 3:

					((TextView) dialog.findViewById(R.id.phoneNumber1))
							.setText(contactArray[0]);
					((TextView) dialog.findViewById(R.id.phoneNumber1)).setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
					((TextView) dialog.findViewById(R.id.phoneNumber2))
							.setText(contactArray[1]);
					((TextView) dialog.findViewById(R.id.phoneNumber2)).setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
					((TextView) dialog.findViewById(R.id.phoneNumber3))
							.setText(contactArray[2]);
					((TextView) dialog.findViewById(R.id.phoneNumber3)).setTypeface(Typefaces.get(_activity,"Helvetica-Normal"));
					((ImageView) dialog.findViewById(R.id.dialNumber1))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + contactArray[0]));
									_activity.startActivity(intent);

								}
							});
					((ImageView) dialog.findViewById(R.id.dialNumber2))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + contactArray[1]));
									_activity.startActivity(intent);

								}
							});
					((ImageView) dialog.findViewById(R.id.dialNumber3))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + contactArray[2]));
									_activity.startActivity(intent);

								}
							});

				}

				dialog.show();

			}

			break;
		case R.id.cancelButton:
			// Finishing the activity closes the full-screen viewer.
			_activity.finish();

			break;
		}
		
	}

}
