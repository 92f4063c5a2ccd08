package com.evvorix.hooter.adapter;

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

public class SalonListViewAdapter extends BaseAdapter {
	public Context context;
	public String[] vendorNames;
	private LayoutInflater mInflater;
	public JSONArray salonList;

	public SalonListViewAdapter(Context context, JSONArray salonList) {

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.salonList = salonList;
	}

	/**
	 * The number of items in the list is determined by the number of salons
	 * in our array.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		// The row count follows salonList directly, so it reflects any array set through
		// updateArray.
		return salonList.length();
	}

	/**
	 * Since the data comes from an array, just returning the index is enough
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		// This returns the position as an Integer, not the salon JSON. Callers must index
		// salonList themselves.
		return position;
	}

	/**
	 * Use the array index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Ids equal positions, so they change whenever updateArray replaces the list.
		return position;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		SalonListHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied by ListView is null.
		if (convertView == null) {
			// Inflating with a null parent means the root layout params in salon_list_item are not
			// applied by a parent.
			convertView = mInflater.inflate(R.layout.salon_list_item, null);

			// Creates a ViewHolder and store references to the children
			// views we want to bind data to.
			holder = new SalonListHolder();
			holder.name = (TextView) convertView.findViewById(R.id.salonName);
			holder.name.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

			holder.address = (TextView) convertView
					.findViewById(R.id.salonAddress);
			holder.address.setTypeface(Typefaces.get(context,
					"Helvetica-Normal"));

			holder.reviewCount = (TextView) convertView
					.findViewById(R.id.noOfReviews);
			holder.reviewCount.setTypeface(Typefaces.get(context,
					"Helvetica-Normal"));

			holder.direction = (Button) convertView
					.findViewById(R.id.directnButton);
			holder.direction.setTypeface(Typefaces.get(context,
					"Helvetica-Normal"));

			holder.services = (TextView) convertView
					.findViewById(R.id.salonServices);
			holder.services.setTypeface(Typefaces.get(context,
					"Helvetica-Normal"));

			holder.favImage = (ImageView) convertView
					.findViewById(R.id.salonFavoriteIcon);

			holder.rating = (RatingBar) convertView.findViewById(R.id.salonRating);
			holder.rateColor = (LayerDrawable) holder.rating.getProgressDrawable();

			holder.salonMenu = (Button) convertView
					.findViewById(R.id.salonMenuGallery);
			holder.salonMenu.setTypeface(Typefaces.get(context,
					"Helvetica-Normal"));

			holder.salonPhoto = (Button) convertView
					.findViewById(R.id.salonPhotoGallery);
			holder.salonPhoto.setTypeface(Typefaces.get(context,
					"Helvetica-Normal"));

			holder.salonInfo = (ImageView) convertView
					.findViewById(R.id.salonInfoIcon);

			holder.call = (Button) convertView.findViewById(R.id.callSalon);
			holder.call.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			
			holder.genderMaleIcon = (ImageView) convertView.findViewById(R.id.genderMaleIcon);
			holder.genderFemaleIcon = (ImageView) convertView.findViewById(R.id.genderFemaleIcon);

			// Bind the data efficiently with the holder.
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (SalonListHolder) convertView.getTag();
		}

		// A JSONException anywhere below stops binding for this row only. Fields set before the
		// failing key keep their new values. Later fields and listeners keep whatever the recycled
		// view held from an earlier position.
		try {
		
			// Both gender icons are reset to visible first because rows are recycled. A row that
			// last showed "F" or "M" would otherwise keep a hidden icon. Any gender value other
			// than "F", "M" or "U" leaves both icons visible.
			holder.genderMaleIcon.setVisibility(View.VISIBLE);
			holder.genderFemaleIcon.setVisibility(View.VISIBLE);
			
			if(salonList.getJSONObject(position).getString("gender").equals("F"))
			{
				holder.genderMaleIcon.setVisibility(View.GONE);
				holder.genderFemaleIcon.setVisibility(View.VISIBLE);
			} else if(salonList.getJSONObject(position).getString("gender").equals("M"))
			{
				holder.genderFemaleIcon.setVisibility(View.GONE);
				holder.genderMaleIcon.setVisibility(View.VISIBLE);
			} else if(salonList.getJSONObject(position).getString("gender").equals("U"))
			{
				holder.genderFemaleIcon.setVisibility(View.VISIBLE);
				holder.genderMaleIcon.setVisibility(View.VISIBLE);
			}
			
			holder.name.setText(salonList.getJSONObject(position).getString("saloonName"));
			
			holder.address.setText(salonList.getJSONObject(position).getString("mainArea"));
			
			// The count is shown as given with a suffix, so "12" becomes "12 reviews". Distance
			// works the same way, with "2.4" showing as "2.4 km".
			holder.reviewCount.setText(salonList.getJSONObject(position)
							.getString("sallonReviewCount")
							+ " reviews");
			holder.direction.setText(salonList.getJSONObject(position)
					.getString("saloonDstfrmCurrLocation")
					+ " km");
			holder.services.setText(salonList.getJSONObject(position)
					.getString("saloonServices"));
			
			// The gold filter is applied on every bind to the progress drawable cached in the
			// holder, so recycled rows keep the same star colour.
			holder.rateColor.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP); //(2) is Fully filled stars
			
			// The rating arrives as a string and is parsed as a number, for example "3.5" fills
			// three and a half stars. Empty, non-numeric or missing text shows no stars.
			holder.rating.setRating((float) salonList.getJSONObject(position).optDouble("saloonRating", 0));
		
			// Every listener is reattached on each bind, not only when the row is inflated. Each
			// anonymous class captures the current position, so a recycled row never acts on the
			// salon it showed before.
			holder.direction.setOnClickListener(new OnClickListener() {
				// Distance icon for calculating distance/showing direction
				public void onClick(View v) {
					// Check if network connection is available
					if (!Utils.isNetworkAvailable(context)) {

						Utils.showToast(
								context,
								"Unable to fetch data, kindly enable internet settings!");
					} else if (Utils.isNetworkAvailable(context)) {
						// Without Maps installed, a dialog offers installation instead of starting
						// the intent.
						if (Utils.isGoogleMapsInstalled(context)) {

							// If Google Maps is installed redirect to Google
							// Maps
							try {
								
								// Latitude and longitude are joined as "daddr=lat,long", for
								// example "12.97" and "77.59" give daddr=12.97,77.59. If either
								// key is missing, the catch skips the launch.
								Intent directionIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://maps.google.com/maps?daddr="+ salonList.getJSONObject(position).getString("saloonLat") + "," + salonList.getJSONObject(position).getString("saloonLong")));
								context.startActivity(directionIntent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// If Google Maps is not installed ask user to
							// install
							// it
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage("Install Google Maps");
							builder.setCancelable(true);
							builder.setPositiveButton("Install", Utils.getGoogleMapsListener(context));
							AlertDialog alert = builder.create();
							alert.show();
						}
					}

				}
			});

			holder.salonInfo.setOnClickListener(new OnClickListener() {

				// Info icon to display more information about salon on click
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					try {
						// If "saloonInfo" is missing, the dialog still opens with no message.
						builder.setMessage(salonList.getJSONObject(position).getString("saloonInfo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					builder.setCancelable(true);
					builder.setPositiveButton("Ok", 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												}
										});

					AlertDialog alert = builder.create();
					alert.show();
				}

			});

			// Gets object of DAO class to get desired information from favorites
			// Salon list
			final DAO dao = new DAO(context);

			// The icon reflects the stored favorite state each time the row is bound, so toggling
			// in another screen shows up on the next bind.
			if (dao.isSalonFav(salonList.getJSONObject(position)
					.getString("saloonId"))) {
				holder.favImage
						.setBackgroundResource(R.drawable.ic_favoritefill);
			} else {
				holder.favImage.setBackgroundResource(R.drawable.ic_favorite);
			}

			holder.reviewCount.setOnClickListener(new OnClickListener() {
				// Link to view reviews page for salon
				public void onClick(View v) {
					Intent intent = new Intent(context,
							Reviews.class);
					try {
						// A missing "saloonId" still starts Reviews, just without the SALON_ID_KEY
						// extra.
						intent.putExtra("SALON_ID_KEY", salonList.getJSONObject(position)
								.getString("saloonId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					context.startActivity(intent);
				}

			});

			// The final copy lets the anonymous listener reach the holder, since holder itself is
			// not final. It is the holder of this recycled view, so the icon change lands on
			// whichever row the view shows when clicked.
			final SalonListHolder favHolder = holder;
			holder.favImage.setOnClickListener(new OnClickListener() {
				// Toggles salon as favorite on click
				public void onClick(View v) {
					// If user is not signed in do not allow to use social
					// feature

					// Check if user is logged in
					Preferences.getInstance().load(context);
					// Either a Facebook login or an email registration allows toggling favorites.
					// Preferences are reloaded first so a login made elsewhere is seen.
					if (Preferences.getInstance().isLoggedInByFB
							|| Preferences.getInstance().isRegisteredByEmail) {

						try {
							// Fetch DAO object to populate information in database
							DAO dao = new DAO(context);
							// Check if selected salon has already been marked
							// favorite
							if (dao.isSalonFav(salonList.getJSONObject(position)
									.getString("saloonId"))) {
								// If true delete it
								dao.deleteSalonFav(salonList.getJSONObject(position)
										.getString("saloonId"));
								favHolder.favImage
										.setBackgroundResource(R.drawable.ic_favorite);
								Utils.showToast(context,
										"Removed from favorites");
							} else {
								// If no insert
								favHolder.favImage
										.setBackgroundResource(R.drawable.ic_favoritefill);
								// The whole salon JSON object is stored as text alongside its id,
								// so the favorite can be shown later without this list.
								dao.addToFav(salonList.getJSONObject(position)
										.getString("saloonId"), salonList
										.getJSONObject(position).toString());
								Utils.showToast(context, "Added to favorites");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Utils.showToast(
								context,
								"Please login to use this feature");
					}

				}

			});

			holder.salonMenu.setOnClickListener(new OnClickListener() {
				// View menu images for salon on click

				public void onClick(View v) {
					// If there are any images
					try {
						// An empty "menuImages" array gives a toast instead of opening an empty
						// gallery. A missing key throws JSONException, which is caught below, so
						// nothing happens.
						if (Utils
								.convertJSONArrayToStringArray(
										salonList.getJSONObject(position).getJSONArray("menuImages"))
										.length == 0) {
							Utils.showToast(context,
									"No images found!");
						} else {
							// If any then go to fullscreen activity
							Intent intent = new Intent(context,
									FullScreenImage.class);
							intent.putExtra("IMAGE_URLS_KEY", Utils
									.convertJSONArrayToStringArray(salonList.getJSONObject(position)
											.getJSONArray("menuImages")));
							// Pass list of contacts for particular salon
							intent.putExtra("SALON_CONTACTS_KEY", Utils
									.convertJSONArrayToStringArray(salonList.getJSONObject(position)
											.getJSONArray("saloonContact")));
							context.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			holder.salonPhoto.setOnClickListener(new OnClickListener() {
				// View gallery images for salon on click

				public void onClick(View v) {
					// If there are any images

					try {
						// Same rule as the menu button, but for "clubImages".
						if (Utils
								.convertJSONArrayToStringArray(
										salonList.getJSONObject(position).getJSONArray("clubImages"))
								.length == 0) {
							Utils.showToast(context,
									"No images found!");
						} else {
							// If any then go to fullscreen activity
							Intent intent = new Intent(context,
									FullScreenImage.class);
							intent.putExtra("IMAGE_URLS_KEY", Utils
									.convertJSONArrayToStringArray(salonList.getJSONObject(position)
											.getJSONArray("clubImages")));
							// Pass list of contacts for particular salon
							intent.putExtra("SALON_CONTACTS_KEY", Utils
									.convertJSONArrayToStringArray(salonList.getJSONObject(position)
											.getJSONArray("saloonContact")));
							context.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			holder.call.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent callIntent;
					try {
						// If there are any contacts listed
						if (salonList.getJSONObject(position)
								.getJSONArray("saloonContact").length() == 0) {
							// If no contacts are registered with the salon
							Utils.showToast(context,
									"No contact number(s) found!");

						} else if (salonList.getJSONObject(position)
								.getJSONArray("saloonContact").length() == 1) {
							// If a single contact is listed
							// Redirect to dial on click
							callIntent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ salonList
													.getJSONObject(position)
													.getJSONArray(
															"saloonContact")
													.getString(0)));
							context.startActivity(callIntent);
						} else {
							// Show user dialog with all contact numbers
							final Dialog call_alert_dialog = new Dialog(
									context);
							call_alert_dialog
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							call_alert_dialog
									.setContentView(R.layout.call_alert_dialog);
							call_alert_dialog
									.getWindow()
									.getDecorView()
									.setBackgroundResource(
											android.R.color.transparent);

							// Initialize Button cancelCallDialog
							Button cancelCallDialog = (Button) call_alert_dialog
									.findViewById(R.id.cancelCallDialog);
							cancelCallDialog
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											// Close dialog box when clicked
											call_alert_dialog.dismiss();
										}
									});
							cancelCallDialog.setTypeface(Typefaces.get(context,
									"Helvetica-Normal"));

							// Number of contacts listed
							switch (salonList.getJSONObject(position)
									.getJSONArray("saloonContact")
									.length()) {

							case 2:

								// If two contacts are listed
								// Code for salons with two contact numbers
								// in dialog box

								// Remove layout for third number
								call_alert_dialog.findViewById(
										R.id.phoneLayout3).setVisibility(
										View.GONE);

								// Show first number
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber1))
										.setText(salonList
												.getJSONObject(position)
												.getJSONArray(
														"saloonContact")
												.getString(0));
								// Changing text font
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber1))
										.setTypeface(Typefaces.get(context,
												"Helvetica-Normal"));

								// Show second number
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber2))
										.setText(salonList
												.getJSONObject(position)
												.getJSONArray(
														"saloonContact")
												.getString(1));
								// Changing text font
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber2))
										.setTypeface(Typefaces.get(context,
												"Helvetica-Normal"));

								// Give call option for user
								// to
								// take action on
								((ImageView) call_alert_dialog
										.findViewById(R.id.dialNumber1))
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												Intent callIntent;
												try {
													callIntent = new Intent(
															Intent.ACTION_DIAL,
															Uri.parse("tel:"
																	+ salonList
																			.getJSONObject(
																					position)
																			.getJSONArray(
																					"saloonContact")
																			.getString(
																					0)));
													context.startActivity(callIntent);
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

								((ImageView) call_alert_dialog
										.findViewById(R.id.dialNumber2))
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												Intent callIntent;
												try {
													callIntent = new Intent(
															Intent.ACTION_DIAL,
															Uri.parse("tel:"
																	+ salonList
																			.getJSONObject(
																					position)
																			.getJSONArray(
																					"saloonContact")
																			.getString(
																					1)));
													context.startActivity(callIntent);
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

								break;

							// All three rows stay visible here, because the dialog is built fresh
							// on each click and phoneLayout3 starts shown.
							case 3:

								// Show first number
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber1))
										.setText(salonList
												.getJSONObject(position)
												.getJSONArray(
														"saloonContact")
												.getString(0));
								// Changing text font
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber1))
										.setTypeface(Typefaces.get(context,
												"Helvetica-Normal"));

								// Show second number
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber2))
										.setText(salonList
												.getJSONObject(position)
												.getJSONArray(
														"saloonContact")
												.getString(1));
								// Changing text font
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber2))
										.setTypeface(Typefaces.get(context,
												"Helvetica-Normal"));

								// Show third number
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber3))
										.setText(salonList
												.getJSONObject(position)
												.getJSONArray(
														"saloonContact")
												.getString(2));
								// Changing text font
								((TextView) call_alert_dialog
										.findViewById(R.id.phoneNumber3))
										.setTypeface(Typefaces.get(context,
												"Helvetica-Normal"));

								// Give call option for user
								// to
								// take action on
								((ImageView) call_alert_dialog
										.findViewById(R.id.dialNumber1))
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												Intent callIntent;
												try {
													callIntent = new Intent(
															Intent.ACTION_DIAL,
															Uri.parse("tel:"
																	+ salonList
																			.getJSONObject(
																					position)
																			.getJSONArray(
																					"saloonContact")
																			.getString(
																					0)));
													context.startActivity(callIntent);
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

								((ImageView) call_alert_dialog
										.findViewById(R.id.dialNumber2))
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												Intent callIntent;
												try {
													callIntent = new Intent(
															Intent.ACTION_DIAL,
															Uri.parse("tel:"
																	+ salonList
																			.getJSONObject(
																					position)
																			.getJSONArray(
																					"saloonContact")
																			.getString(
																					1)));
													context.startActivity(callIntent);
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

								((ImageView) call_alert_dialog
										.findViewById(R.id.dialNumber3))
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												Intent callIntent;
												try {
													callIntent = new Intent(
															Intent.ACTION_DIAL,
															Uri.parse("tel:"
																	+ salonList
																			.getJSONObject(
																					position)
																			.getJSONArray(
																					"saloonContact")
																			.getString(
																					2)));
													context.startActivity(callIntent);
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});
								break;

							default:
								break;
							}
							// Finally show dialog created in above steps.
							call_alert_dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

			convertView.setEnabled(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void updateArray(JSONArray salonArray) {
		// A null or empty array is ignored and the previous list stays, so this method cannot
		// clear the list. Callers still need notifyDataSetChanged to redraw.
		if (salonArray != null && salonArray.length() > 0)
			salonList = salonArray;
	}

}
