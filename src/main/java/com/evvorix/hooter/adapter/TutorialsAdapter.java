/*
 * Binds a JSONArray of salon entries to list rows and connects each row's buttons to actions. Each
 * element is read through its saloonResponse object for the shown text, the rating, the favourite
 * key and the contact numbers, and through its tutorials object for the tutorial button. getView
 * inflates or recycles a row, fills it from the element at its position, and attaches listeners.
 * Those listeners look the element up again in salonList only when clicked, so after updateArray
 * an existing row's clicks read from the new array at the same index. Clicks open dialogs, the
 * dialer, a maps view, FullScreenImage or Reviews, and the favourite icon adds or removes a record
 * through DAO.
 */
package com.evvorix.hooter.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvorix.hooter.FullScreenImage;
import com.evvorix.hooter.R;
import com.evvorix.hooter.Reviews;
import com.evvorix.hooter.dao.DAO;
import com.evvorix.hooter.utils.Preferences;
import com.evvorix.hooter.utils.Typefaces;
import com.evvorix.hooter.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * instance is both the inflation context and the Context that starts activities and builds
 * dialogs. showTutorialInfo casts it to Activity, so the tutorial text path needs an Activity
 * here.
 */
public class TutorialsAdapter extends BaseAdapter {

	public Context instance;
	private LayoutInflater mInflater;	
	public String[] vendorNames;
	/**
	 * getCount and every click handler read this field at the moment they run, not a reference
	 * kept by the row, so replacing it through updateArray changes what all of them see.
	 */
	public JSONArray salonList;
	
	/**
	 * Caches a row's child views in the row's tag, so findViewById and the typeface setup run once
	 * per inflated row rather than on every bind.
	 */
	static class ViewHolder {
		TextView name;
		TextView address;
		TextView reviewCount;
		Button direction;
		TextView services;
		ImageView favImage;
		RatingBar rating;
		/**
		 * Progress drawable of the rating bar, kept so the star colour can be reapplied on each
		 * bind.
		 */
		LayerDrawable rateColor;
		Button tutorialsBtn;	
		Button salonMenu;
		Button salonPhoto;
		ImageView salonInfo;
		Button call;
		ImageView genderMaleIcon;
		ImageView genderFemaleIcon;
	}
	/**
	 * Keeps the given array itself, with no copy. A null array would make getCount throw on the
	 * first layout.
	 */
	public TutorialsAdapter(Context instance, JSONArray salonList) {
		mInflater = LayoutInflater.from(instance);
		this.instance = instance;
		this.salonList = salonList;

	}

	/**
	 * One row per array element, so an empty array shows an empty list.
	 */
	public int getCount() {
		return salonList.length();
	}

	/**
	 * Returns the position boxed as an Integer, not the JSON element; code that needs the salon
	 * data must index salonList itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills a row in three stages: obtain a holder, bind the text, icons and rating, then attach
	 * one listener per control. position is final, so each listener can capture it and re-read
	 * salonList at click time.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse. A new row is inflated, its children
		// are looked up, and fonts are applied once; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.salon_tutorial_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.salonName);
			holder.name.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.address = (TextView) convertView.findViewById(R.id.salonAddress);
			holder.address.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.reviewCount = (TextView) convertView.findViewById(R.id.noOfReviews);
			holder.reviewCount.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.direction = (Button) convertView.findViewById(R.id.directnButton);
			holder.direction.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.services = (TextView) convertView.findViewById(R.id.salonServices);
			holder.services.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.favImage = (ImageView) convertView.findViewById(R.id.salonFavoriteIcon);
			holder.rating = (RatingBar) convertView.findViewById(R.id.salonRating);
			// This cast throws if the layout gives the rating bar a progress drawable that is not
			// a LayerDrawable.
			holder.rateColor = (LayerDrawable) holder.rating.getProgressDrawable();
			holder.salonMenu = (Button) convertView.findViewById(R.id.salonMenuGallery);
			holder.salonMenu.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.salonPhoto = (Button) convertView.findViewById(R.id.salonPhotoGallery);
			holder.salonPhoto.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.salonInfo = (ImageView) convertView.findViewById(R.id.salonInfoIcon);
			holder.call = (Button) convertView.findViewById(R.id.callSalon);
			holder.call.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.tutorialsBtn = (Button) convertView.findViewById(R.id.tutorialsBtn);
			holder.tutorialsBtn.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
			holder.genderMaleIcon = (ImageView) convertView.findViewById(R.id.genderMaleIcon);
			holder.genderFemaleIcon = (ImageView) convertView.findViewById(R.id.genderFemaleIcon);
			// Storing the holder here lets the else branch below get it back when the list
			// recycles this row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
	// One try covers all binding and listener setup. A missing key or wrong type at any step skips
	// every step after it, including the listeners not yet set, and the row is still returned.
	try {
		
		// F shows only the female icon, M shows only the male icon, and U shows both. Any other
		// gender value changes neither icon's visibility.
		if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("gender").equals("F"))
		{			holder.genderMaleIcon.setVisibility(View.GONE);
			holder.genderFemaleIcon.setVisibility(View.VISIBLE);
		}
		else if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("gender").equals("M"))
		{	holder.genderFemaleIcon.setVisibility(View.GONE);
			holder.genderMaleIcon.setVisibility(View.VISIBLE);
		}else if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("gender").equals("U"))
		{	holder.genderFemaleIcon.setVisibility(View.VISIBLE);
			holder.genderMaleIcon.setVisibility(View.VISIBLE);
		}
		
		// Distance and review count are shown as stored, with a suffix added. For example,
		// sallonReviewCount "12" shows "12 reviews" and saloonDstfrmCurrLocation "3.4" shows "3.4
		// km".
		holder.name.setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonName"));
		holder.address.setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("mainArea"));
		holder.reviewCount.setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("sallonReviewCount") + " reviews");
		holder.direction.setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonDstfrmCurrLocation")
				+ " km");
		// Tints layer index 2 of the progress drawable with a fixed colour using SRC_ATOP, so the
		// layer's shape stays and only its colour changes. This runs on every bind, recycled rows
		// included.
		holder.rateColor.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);
		// The rating arrives as a string and is parsed here; an empty, non-numeric or missing
		// value shows no stars.
		holder.rating.setRating((float) salonList.getJSONObject(position).getJSONObject("saloonResponse").optDouble("saloonRating", 0));
		
		// Action depends on tutorials.tutType. TEXT opens a text dialog with the salon's contacts,
		// IMAGE opens the image viewer, and any other type does nothing.
		holder.tutorialsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// The tutorial text goes to showTutorialInfo together with the saloonContact
					// array, so that dialog's call button dials this salon.
					if(salonList.getJSONObject(position).getJSONObject("tutorials").getString("tutType").equals("TEXT"))
					{
						if(salonList.getJSONObject(position).getJSONObject("tutorials").getString("tutDesc") != null)
							showTutorialInfo(salonList.getJSONObject(position).getJSONObject("tutorials").getString("tutDesc"), salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact"));
					}
					else if(salonList.getJSONObject(position).getJSONObject("tutorials").getString("tutType").equals("IMAGE"))
					{
						// An empty images array opens nothing. Otherwise each entry is copied by
						// index into a String array of the same length, then passed with the
						// salon's contacts to FullScreenImage.
						if(salonList.getJSONObject(position).getJSONObject("tutorials").getJSONArray("images") != null && salonList.getJSONObject(position).getJSONObject("tutorials").getJSONArray("images").length() != 0)
						{
							Intent menuGalleryIntent = new Intent(instance, FullScreenImage.class);
							final String[] array=new String[salonList.getJSONObject(position).getJSONObject("tutorials").getJSONArray("images").length()];
							for(int i=0;i<salonList.getJSONObject(position).getJSONObject("tutorials").getJSONArray("images").length();i++)
							{
								array[i]=salonList.getJSONObject(position).getJSONObject("tutorials").getJSONArray("images").getString(i);
							}
							menuGalleryIntent.putExtra("IMAGE_URLS_KEY", array);
							menuGalleryIntent.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact")));
							instance.startActivity(menuGalleryIntent);
						}
						
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		 
		// Without network only a toast is shown. With network, the route opens in Google Maps if
		// it is installed; if not, a prompt offers to install it.
		holder.direction.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				if(!Utils.isNetworkAvailable(instance))
				{
					Utils.showToast(instance, "Unable to fetch data, kindly enable internet settings!");
				}
				else if(Utils.isNetworkAvailable(instance))
				{
					if(Utils.isGoogleMapsInstalled(instance))
					{
						Intent googleMapsIntent;
						try {
							// The destination is saloonLat and saloonLong joined by a comma. For
							// example, "12.9" and "77.6" give the destination "12.9,77.6". A
							// missing coordinate throws before any activity starts.
							googleMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonLat")+","+salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonLong")));
							instance.startActivity(googleMapsIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					else
					{
				        // The Install button gets its listener from Utils.getGoogleMapsListener.
				        // Because the dialog is cancelable, tapping outside or pressing back
				        // closes it without installing.
				        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage("Install Google Maps");
					    builder.setCancelable(true);
					    builder.setPositiveButton("Install", Utils.getGoogleMapsListener(instance));
					    AlertDialog alert = builder.create();
					    alert.show();
					}
				}
			}
		});
		
		// Shows saloonInfo in a dismissable dialog with one Ok button that cancels it.
		holder.salonInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
		 			try {
						// If saloonInfo is missing, the exception is only printed and the dialog
						// still opens with no message.
						alertDialogBuilder.setMessage(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonInfo"));
					} 
					catch (JSONException e) {
						
						e.printStackTrace();
					}
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,final int id) {
									dialog.cancel();
								}
							});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
			}
		});
		
		// Looks up the favourite state again on every bind, because a recycled row would otherwise
		// keep the icon of the salon it showed before.
		DAO dao=new DAO(instance);
    	if(dao.isSalonFav(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonId")))
    	{
    		holder.favImage.setBackgroundResource(R.drawable.ic_favoritefill);
    	}else{
    		holder.favImage.setBackgroundResource(R.drawable.ic_favorite);
    	}
		
		
		// Opens Reviews for this salon. If saloonId is missing, the exception is printed and
		// Reviews still starts, with no SALON_ID_KEY extra.
		holder.reviewCount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent reviewIntent = new Intent(instance, Reviews.class);
				try {
					reviewIntent.putExtra("SALON_ID_KEY", salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonId"));
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				instance.startActivity(reviewIntent);
			}
		});
		
		// Final copy of the holder so the anonymous listener can update this row's icon.
		final ViewHolder favHolder=holder;
    	holder.favImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				// Preferences are reloaded on each click so that a login made after the row was
				// bound is seen. Only a Facebook login or an email registration allows the toggle.
				Preferences.getInstance().load(instance);
				if(Preferences.getInstance().isLoggedInByFB || Preferences.getInstance().isRegisteredByEmail)
				{
					 try {
						DAO dao=new DAO(instance);
    				    	// Toggles by saloonId. An existing favourite is deleted and the
    				    	// outline icon is set; otherwise the filled icon is set and the
    				    	// favourite is added.
    				    	if(dao.isSalonFav(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonId")))
    				    	{
    				    		dao.deleteSalonFav(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonId"));
    				    		favHolder.favImage.setBackgroundResource(R.drawable.ic_favorite);
    				    		Utils.showToast(instance, "Removed from favorites");
    				    	}else{
    				    		favHolder.favImage.setBackgroundResource(R.drawable.ic_favoritefill);
    				    		// Stores the whole saloonResponse object as JSON text under its
    				    		// saloonId.
    				    		dao.addToFav(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("saloonId"), salonList.getJSONObject(position).getJSONObject("saloonResponse").toString());
    				    		Utils.showToast(instance, "Added to favorites");
    				    	}
					} 
					 catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Utils.showToast(instance, "Please login to use this feature");
				}
			}
		});
		
		// Opens the clubImages gallery with the salon's contacts, or shows a toast when the
		// converted array is empty.
		holder.salonMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				 try {
					if(Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("clubImages")).length == 0)
					{
						Utils.showToast(instance, "No images found!");
					}
					else
					{
						Intent menuGalleryIntent = new Intent(instance, FullScreenImage.class);
						menuGalleryIntent.putExtra("IMAGE_URLS_KEY", Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("clubImages")));
						menuGalleryIntent.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact")));
						instance.startActivity(menuGalleryIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same flow as the button above, but uses the menuImages array.
		holder.salonPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 try {
					if(Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("menuImages")).length == 0)
					{
						Utils.showToast(instance, "No images found!");
					}
					else
					{
						Intent galleryIntent = new Intent(instance, FullScreenImage.class);
						galleryIntent.putExtra("IMAGE_URLS_KEY", Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("menuImages")));
						galleryIntent.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact")));
						instance.startActivity(galleryIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The number of contact entries picks the action. No entries gives a toast, one entry
		// opens the dialer directly, and two or three entries open a chooser dialog.
		holder.call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				 try {
					if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").length() == 0)
					{
						Utils.showToast(instance, "No contact number(s) found!");
					}
					else if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").length() == 1)
					{
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0)));
						instance.startActivity(callIntent);
					}
					else
					{
						// The chooser uses the call_alert_dialog layout with no title and a
						// transparent window background, so only the layout's own shape is
						// visible.
						final Dialog dialog = new Dialog(instance);
				    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialog.setContentView(R.layout.call_alert_dialog);
				        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
					    
						((Button)dialog.findViewById(R.id.cancelCallDialog)).setOnClickListener(new View.OnClickListener() 
						   {
							@Override
							public void onClick(final View v) 
							{
								dialog.dismiss();
							}});
						
						((Button)dialog.findViewById(R.id.cancelCallDialog)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
					
						// Only lengths 2 and 3 fill rows and attach dial listeners. Any larger
						// count matches no case, and the dialog is shown with its rows as the
						// layout defines them.
						switch(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").length())
						{
							// With two numbers the third row is hidden and rows 1 and 2 show
							// indexes 0 and 1. Each dial icon re-reads its index from salonList
							// when tapped.
							case 2: dialog.findViewById(R.id.phoneLayout3).setVisibility(View.GONE);
									((TextView)dialog.findViewById(R.id.phoneNumber1)).setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0));
									((TextView)dialog.findViewById(R.id.phoneNumber1)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
									((TextView)dialog.findViewById(R.id.phoneNumber2)).setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1));
									((TextView)dialog.findViewById(R.id.phoneNumber2)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
									
									
									((ImageView)dialog.findViewById(R.id.dialNumber1)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											
											try {
												Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0)));
												instance.startActivity(callIntent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									
									((ImageView)dialog.findViewById(R.id.dialNumber2)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											
											try {
												Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1)));
												instance.startActivity(callIntent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									break;
							// With three numbers all three rows stay visible and show indexes 0, 1
							// and 2, each with its own dial listener.
							case 3:
								((TextView)dialog.findViewById(R.id.phoneNumber1)).setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0));
								((TextView)dialog.findViewById(R.id.phoneNumber1)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
								((TextView)dialog.findViewById(R.id.phoneNumber2)).setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1));
								((TextView)dialog.findViewById(R.id.phoneNumber2)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
								((TextView)dialog.findViewById(R.id.phoneNumber3)).setText(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(2));
								((TextView)dialog.findViewById(R.id.phoneNumber3)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
											
								((ImageView)dialog.findViewById(R.id.dialNumber1)).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										
										try {
											Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0)));
											instance.startActivity(callIntent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								
								((ImageView)dialog.findViewById(R.id.dialNumber2)).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										
										try {
											Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1)));
											instance.startActivity(callIntent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								
								((ImageView)dialog.findViewById(R.id.dialNumber3)).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										
										try {
											Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(2)));
											instance.startActivity(callIntent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								break;
						}
						
						    // Shown only after the rows and listeners are set, so the dialog never
						    // appears half filled.
						    dialog.show();
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Runs only when every binding step above succeeded.
		convertView.setEnabled(true);
	} catch (JSONException e) {
		e.printStackTrace();
	}
		
		// Returned even after a JSON failure, so the list always gets a view for this position,
		// possibly only partly bound.
		return convertView;
	}

	/**
	 * Shows a tutorial text in a dialog that the user cannot dismiss by tapping outside or
	 * pressing back. It has a Cancel button and a Call button that dials one of the given contacts
	 * with the same 0, 1, 2 or 3 rules as the row's call button.
	 */
	private void showTutorialInfo(String tutorialsInfo,final JSONArray contactArray)
	{
		// Casting instance to Activity throws ClassCastException if the adapter was built with a
		// Context that is not an Activity.
		View view = ((Activity) instance).getLayoutInflater().inflate(R.layout.tutorials_info_layout, null);
		final Dialog dialog = new Dialog(instance);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		Button call = (Button) view.findViewById(R.id.callBtn);
		call.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
		Button cancel = (Button) view.findViewById(R.id.cancelBtn);
		cancel.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
		TextView tutorialsTextV = (TextView) view.findViewById(R.id.tutorialsTextV);
		tutorialsTextV.setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
		tutorialsTextV.setText(tutorialsInfo);
		// Because cancelable is false, the Cancel button is the only way to close this dialog.
		dialog.setCancelable(false);
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (dialog != null)
					dialog.dismiss();

			}
		});

		// contactArray is captured when the dialog is built, so this button dials the numbers the
		// salon had at that time, not the numbers in a later salonList.
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				try {
					if(contactArray.length() == 0)
					{
						Utils.showToast(instance, "No contact number(s) found!");
					}
					else if(contactArray.length() == 1)
					{
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactArray.getString(0)));
						instance.startActivity(callIntent);
					}
					else
					{
						// This local dialog shadows the tutorial dialog, so its Cancel button
						// closes only the number chooser and leaves the tutorial text open.
						final Dialog dialog = new Dialog(instance);
				    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialog.setContentView(R.layout.call_alert_dialog);
				        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
					    
						((Button)dialog.findViewById(R.id.cancelCallDialog)).setOnClickListener(new View.OnClickListener() 
						   {
							@Override
							public void onClick(final View v) 
							{
								dialog.dismiss();
							}});
						
						((Button)dialog.findViewById(R.id.cancelCallDialog)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
					
						// The case rules match the row's call button: two numbers hide the third
						// row, three fill all rows, and other counts fill nothing.
						switch(contactArray.length())
						{
							case 2: dialog.findViewById(R.id.phoneLayout3).setVisibility(View.GONE);
									((TextView)dialog.findViewById(R.id.phoneNumber1)).setText(contactArray.getString(0));
									((TextView)dialog.findViewById(R.id.phoneNumber1)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
									((TextView)dialog.findViewById(R.id.phoneNumber2)).setText(contactArray.getString(1));
									((TextView)dialog.findViewById(R.id.phoneNumber2)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
									
									
									((ImageView)dialog.findViewById(R.id.dialNumber1)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											
											try {
												Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactArray.getString(0)));
												instance.startActivity(callIntent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									
									((ImageView)dialog.findViewById(R.id.dialNumber2)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											
											try {
												Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactArray.getString(1)));
												instance.startActivity(callIntent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									break;
							case 3:
								((TextView)dialog.findViewById(R.id.phoneNumber1)).setText(contactArray.getString(0));
								((TextView)dialog.findViewById(R.id.phoneNumber1)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
								((TextView)dialog.findViewById(R.id.phoneNumber2)).setText(contactArray.getString(1));
								((TextView)dialog.findViewById(R.id.phoneNumber2)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
								((TextView)dialog.findViewById(R.id.phoneNumber3)).setText(contactArray.getString(2));
								((TextView)dialog.findViewById(R.id.phoneNumber3)).setTypeface(Typefaces.get(instance, "Helvetica-Normal"));
											
								((ImageView)dialog.findViewById(R.id.dialNumber1)).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										
										try {
											Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactArray.getString(0)));
											instance.startActivity(callIntent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								
								((ImageView)dialog.findViewById(R.id.dialNumber2)).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										
										try {
											Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactArray.getString(1)));
											instance.startActivity(callIntent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								
								((ImageView)dialog.findViewById(R.id.dialNumber3)).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										
										try {
											Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactArray.getString(2)));
											instance.startActivity(callIntent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								break;
						}
						
						   dialog.show();
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Replaces the backing array only when the new array is non-null and has at least one element.
	 * A null or empty array keeps the current rows and leaves the adapter unchanged.
	 */
	public void updateArray(JSONArray tutorialsList)
	{
		if(tutorialsList != null && tutorialsList.length()>0)
		{
			salonList=tutorialsList;
		}
	}
}
