/*
 * Binds a JSON array of salon offers to list rows and connects each row's buttons to dialogs, the
 * dialer, maps, an image viewer, reviews and a local favorites store. getView inflates
 * salon_offer_list_item only for a fresh view and caches its widgets in an OffersHolder tag. On
 * every call it fills the texts from the item's saloonResponse object and replaces every click
 * listener so that each one reads the current position. Click handlers index salonList when they
 * run, not when they are bound, so an array swapped in by updateArray is what later clicks see.
 * showOffersInfo is the dialog behind text offers and repeats the row's phone-picker logic on a
 * plain contacts array.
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

public class OffersAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, load typefaces, build dialogs and start activities. showOffersInfo
	 * casts it to Activity, so text offers need an Activity context.
	 */
	public Context context;
	private LayoutInflater mInflater;
	public String vendorNames[];
	/**
	 * Each element must hold a saloonResponse object for the row to bind, and an offer object for
	 * the offers button to work. Every handler reads it by position at click time.
	 */
	public JSONArray salonList;

	/**
	 * The inflater is built once from the context, and the array is kept by reference, so later
	 * changes to the same JSONArray object show up in rows.
	 */
	public OffersAdapter(Context context, JSONArray saloonList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.salonList = saloonList;
	}

	@Override
	public int getCount() {
		return salonList.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the JSON element, so callers that need salon data must
		// index salonList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OffersHolder holder;
		// A fresh view is inflated with no parent and its widgets are looked up once. Typefaces
		// are applied only here because they stay on the view when the list recycles it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.salon_offer_list_item, null);
			holder = new OffersHolder();
			holder.name = (TextView) convertView.findViewById(R.id.salonName);
			holder.name.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.address = (TextView) convertView
					.findViewById(R.id.salonAddress);
			holder.address.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.reviewCount = (TextView) convertView
					.findViewById(R.id.noOfReviews);
			holder.reviewCount.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.direction = (Button) convertView
					.findViewById(R.id.directnButton);
			holder.direction.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.services = (TextView) convertView
					.findViewById(R.id.salonServices);
			holder.services.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.favImage = (ImageView) convertView
					.findViewById(R.id.salonFavoriteIcon);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.salonRating);
			// The cast requires the rating bar's progress drawable to be a LayerDrawable, and the
			// layer tint below depends on it.
			holder.rateColor = (LayerDrawable) holder.rating
					.getProgressDrawable();

			holder.salonMenu = (Button) convertView
					.findViewById(R.id.salonMenuGallery);
			holder.salonMenu.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.salonPhoto = (Button) convertView
					.findViewById(R.id.salonPhotoGallery);
			holder.salonPhoto.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.salonInfo = (ImageView) convertView
					.findViewById(R.id.salonInfoIcon);
			holder.call = (Button) convertView.findViewById(R.id.callSalon);
			holder.call.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.offersBtn = (Button) convertView.findViewById(R.id.offersBtn);
			holder.offersBtn.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
			holder.genderMaleIcon = (ImageView) convertView.findViewById(R.id.genderMaleIcon);
			holder.genderFemaleIcon = (ImageView) convertView.findViewById(R.id.genderFemaleIcon);
			// The holder stored as the tag is what the else branch reads back for recycled views,
			// which skips the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (OffersHolder) convertView.getTag();
		}
		
		// One try covers all binding: a JSONException at any step stops binding there, prints the
		// trace, and still returns the view with whatever was set before the failure.
		try {
			// Only the codes F, M and U change the icons: F shows female only, M shows male only,
			// U shows both. Any other value leaves both icons as the view last had them.
			if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("gender").equals("F")){
				holder.genderMaleIcon.setVisibility(View.GONE);
				holder.genderFemaleIcon.setVisibility(View.VISIBLE);
			} else if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("gender").equals("M")){
				holder.genderFemaleIcon.setVisibility(View.GONE);
				holder.genderMaleIcon.setVisibility(View.VISIBLE);
			}else if(salonList.getJSONObject(position).getJSONObject("saloonResponse").getString("gender").equals("U")){
				holder.genderFemaleIcon.setVisibility(View.VISIBLE);
				holder.genderMaleIcon.setVisibility(View.VISIBLE);
			}
			
			holder.name.setText(salonList.getJSONObject(position)
							.getJSONObject("saloonResponse")
							.getString("saloonName"));
			holder.address.setText(salonList.getJSONObject(position)
							.getJSONObject("saloonResponse")
							.getString("mainArea"));
			// The raw count string gets a suffix, so a value of "12" is shown as "12 reviews". The
			// distance below is shown the same way, so "3.4" becomes "3.4 km".
			holder.reviewCount.setText(salonList
					.getJSONObject(position).getJSONObject("saloonResponse")
					.getString("sallonReviewCount") + " reviews");
			holder.direction.setText(salonList
					.getJSONObject(position).getJSONObject("saloonResponse")
					.getString("saloonDstfrmCurrLocation") + " km");
			// Tints the third layer (index 2) of the rating drawable gold with SRC_ATOP. This is
			// repeated on every bind, and the filter persists on the recycled drawable.
			holder.rateColor.getDrawable(2).setColorFilter(
					Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);
			// The rating arrives as a string. An empty, non-numeric or missing value shows no
			// stars.
			holder.rating.setRating((float) salonList
					.getJSONObject(position).getJSONObject("saloonResponse")
					.optDouble("saloonRating", 0));
			
			// Listeners are set on every bind, not only at inflation, so a recycled view's buttons
			// act on its new position. Each inner class captures the final position parameter.
			holder.offersBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A TEXT offer shows offerDesc in a dialog along with the salon's
						// contacts. An IMAGE offer treats offerDesc as a single image URL. Any
						// other offerType does nothing on click.
						if(salonList.getJSONObject(position).getJSONObject("offer").getString("offerType").equals("TEXT")){
							showOffersInfo(salonList.getJSONObject(position).getJSONObject("offer").getString("offerDesc"), salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact"));
						} else if (salonList.getJSONObject(position).getJSONObject("offer").getString("offerType").equals("IMAGE")){
							Intent i = new Intent(context, FullScreenImage.class);
							// FullScreenImage takes an array of URLs, so the single offer image is
							// wrapped in a one-element array under the same key used by the
							// gallery buttons.
							String[] imgStr = new String[1]; 
							imgStr[0] = salonList.getJSONObject(position).getJSONObject("offer").getString("offerDesc");
							i.putExtra("IMAGE_URLS_KEY", imgStr);
							i.putExtra("SALON_CONTACTS_KEY", Utils.convertJSONArrayToStringArray(salonList.getJSONObject(position).getJSONObject("saloonResponse").getJSONArray("saloonContact")));
							context.startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			// Without a network it shows a toast. With a network it either asks the user to
			// install Google Maps or opens directions. The second isNetworkAvailable check runs
			// again, so a change between the two calls falls through with no action.
			holder.direction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isNetworkAvailable(context)) {
						Utils.showToast(
								context,
								"Unable to fetch data, kindly enable internet settings!");
					} else {
						if (Utils.isNetworkAvailable(context)) {
							if (!Utils.isGoogleMapsInstalled(context)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage("Install Google Maps");
								builder.setCancelable(true);
								builder.setPositiveButton(
										"Install",
										Utils.getGoogleMapsListener(context));
								AlertDialog alert = builder.create();
								alert.show();
							} else {
								try {
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.parse("http://maps.google.com/maps?daddr="
													+ salonList
															.getJSONObject(
																	position)
															.getJSONObject(
																	"saloonResponse")
															.getString(
																	"saloonLat")
													+ ","
													+ salonList
															.getJSONObject(
																	position)
															.getJSONObject(
																	"saloonResponse")
															.getString(
																	"saloonLong")));
									context.startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});

			// Shows saloonInfo in a cancelable dialog. The message is set inside its own try, so a
			// missing field still shows the dialog, but with no message.
			holder.salonInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					try {
						builder.setMessage(salonList.getJSONObject(position)
								.getJSONObject("saloonResponse")
								.getString("saloonInfo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					builder.setCancelable(true);
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			// Favorite state is read from the local DAO on every bind, so the heart icon reflects
			// the stored state rather than anything in the JSON.
			DAO dao = new DAO(context);
			if (dao.isSalonFav(salonList.getJSONObject(position)
					.getJSONObject("saloonResponse").getString("saloonId"))) {
				holder.favImage
						.setBackgroundResource(R.drawable.ic_favoritefill);
			} else {
				holder.favImage.setBackgroundResource(R.drawable.ic_favorite);
			}

			// Opens Reviews for this salon. If saloonId cannot be read, the activity still starts,
			// without the SALON_ID_KEY extra.
			holder.reviewCount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, Reviews.class);
					try {
						i.putExtra(
								"SALON_ID_KEY",
								salonList.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getString("saloonId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					context.startActivity(i);
				}
			});

			// The holder is copied into a final local so the click handler can update this view's
			// icon without reading the tag again.
			final OffersHolder favHolder = holder;
			holder.favImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Preferences are reloaded before each check, so a login done elsewhere after
					// binding is seen here. Either a Facebook login or an email registration
					// enables favorites.
					Preferences.getInstance().load(context);
					if (!Preferences.getInstance().isLoggedInByFB
							&& !Preferences.getInstance().isRegisteredByEmail) {
						Utils.showToast(context, "Please login to use this feature");
					} else {
						try {
							DAO dao = new DAO(context);
							// Toggles on the stored state at click time, not on the icon. When a
							// favorite is removed, the row is deleted before the icon changes.
							// When one is added, the icon changes first, then the id and the whole
							// saloonResponse JSON text are stored.
							if (dao.isSalonFav(salonList
									.getJSONObject(position)
									.getJSONObject("saloonResponse")
									.getString("saloonId"))) {
								dao.deleteSalonFav(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getString("saloonId"));
								favHolder.favImage
										.setBackgroundResource(R.drawable.ic_favorite);
								Utils.showToast(context,
										"Removed from favorites");
							} else {
								favHolder.favImage
										.setBackgroundResource(R.drawable.ic_favoritefill);
								dao.addToFav(
										salonList.getJSONObject(position)
												.getJSONObject("saloonResponse")
												.getString("saloonId"),
										salonList.getJSONObject(position)
												.getJSONObject(
														"saloonResponse")
												.toString());
								Utils.showToast(context, "Added to favorites");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			// The menu button reads the clubImages array and the photo button below reads
			// menuImages. Both convert the array once to test for emptiness and again for the
			// intent, and both pass the contacts so the viewer can offer calling.
			holder.salonMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String salonMenuImgArray[] = Utils
								.convertJSONArrayToStringArray(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getJSONArray("clubImages"));
						if (salonMenuImgArray.length == 0) {
							Utils.showToast(context, "No images found!");
						} else {
							Intent i = new Intent(context, FullScreenImage.class);
							i.putExtra("IMAGE_URLS_KEY", Utils
									.convertJSONArrayToStringArray(salonList
											.getJSONObject(position)
											.getJSONObject("saloonResponse")
											.getJSONArray("clubImages")));
							i.putExtra(
									"SALON_CONTACTS_KEY",
									Utils.convertJSONArrayToStringArray(salonList
											.getJSONObject(position)
											.getJSONObject("saloonResponse")
											.getJSONArray("saloonContact")));
							context.startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			holder.salonPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String salonPhotoImgArray[] = Utils
								.convertJSONArrayToStringArray(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getJSONArray("menuImages"));
						if (salonPhotoImgArray.length == 0) {
							Utils.showToast(context, "No images found!");
						} else {
							Intent i = new Intent(context, FullScreenImage.class);
							i.putExtra("IMAGE_URLS_KEY", Utils
									.convertJSONArrayToStringArray(salonList
											.getJSONObject(position)
											.getJSONObject("saloonResponse")
											.getJSONArray("menuImages")));
							i.putExtra(
									"SALON_CONTACTS_KEY",
									Utils.convertJSONArrayToStringArray(salonList
											.getJSONObject(position)
											.getJSONObject("saloonResponse")
											.getJSONArray("saloonContact")));
							context.startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			holder.call.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The number of contacts picks the path: zero shows a toast, one opens the
						// dialer directly, and two or more open a picker dialog. ACTION_DIAL only
						// fills in the dialer and does not place the call.
						if (salonList.getJSONObject(position)
								.getJSONObject("saloonResponse")
								.getJSONArray("saloonContact").length() == 0) {
							Utils.showToast(context, "No contact number(s) found!");
						} else if (salonList.getJSONObject(position)
								.getJSONObject("saloonResponse")
								.getJSONArray("saloonContact").length() == 1) {
							Intent intent = new Intent(
									android.content.Intent.ACTION_DIAL,
									Uri.parse("tel:"
											+ salonList
													.getJSONObject(position)
													.getJSONObject(
															"saloonResponse")
													.getJSONArray(
															"saloonContact")
													.getString(0)));
							context.startActivity(intent);
						} else {
							// The picker layout has three phone rows. With exactly two contacts,
							// the third row is hidden. With three, all rows are filled. A count
							// above three matches no case, so the dialog shows its rows as the
							// layout defines them and with no dial listeners.
							final Dialog dialog = new Dialog(context);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.call_alert_dialog);
							dialog.getWindow().getDecorView()
									.setBackgroundResource(
											android.R.color.transparent);

							Button cancel = (Button) dialog
									.findViewById(R.id.cancelCallDialog);
							cancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							cancel.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
							switch (salonList.getJSONObject(position)
									.getJSONObject("saloonResponse")
									.getJSONArray("saloonContact").length()) {
							// Each dial icon's handler reads its number from salonList again when
							// tapped, rather than using the text already shown in the row.
							case 2:
								dialog.findViewById(R.id.phoneLayout3)
										.setVisibility(View.GONE);

								TextView phoneNumber1TV = (TextView) dialog
										.findViewById(R.id.phoneNumber1);
								phoneNumber1TV.setText(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getJSONArray("saloonContact")
										.getString(0));
								phoneNumber1TV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

								TextView phoneNumber2TV = (TextView) dialog
										.findViewById(R.id.phoneNumber2);
								phoneNumber2TV.setText(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getJSONArray("saloonContact")
										.getString(1));
								phoneNumber2TV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

								ImageView dialNumber1 = (ImageView) dialog
										.findViewById(R.id.dialNumber1);
								dialNumber1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = null;
										try {
											intent = new Intent(
													android.content.Intent.ACTION_DIAL,
													Uri.parse("tel:"
													+ salonList
															.getJSONObject(
																	position)
															.getJSONObject(
																	"saloonResponse")
															.getJSONArray(
																	"saloonContact")
															.getString(0)));
											context.startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

								ImageView dialNumber2 = (ImageView) dialog
										.findViewById(R.id.dialNumber2);
								dialNumber2.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = null;
										try {
											intent = new Intent(
													android.content.Intent.ACTION_DIAL,
													Uri.parse("tel:"
													+ salonList
															.getJSONObject(
																	position)
															.getJSONObject(
																	"saloonResponse")
															.getJSONArray(
																	"saloonContact")
															.getString(1)));
											context.startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								break;
							case 3:
								TextView phoneNumber1TV3 = (TextView) dialog
										.findViewById(R.id.phoneNumber1);
								phoneNumber1TV3.setText(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getJSONArray("saloonContact")
										.getString(0));
								phoneNumber1TV3.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

								TextView phoneNumber2TV3 = (TextView) dialog
										.findViewById(R.id.phoneNumber2);
								phoneNumber2TV3.setText(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getJSONArray("saloonContact")
										.getString(1));
								phoneNumber2TV3.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

								TextView phoneNumber3TV3 = (TextView) dialog
										.findViewById(R.id.phoneNumber3);
								phoneNumber3TV3.setText(salonList
										.getJSONObject(position)
										.getJSONObject("saloonResponse")
										.getJSONArray("saloonContact")
										.getString(2));
								phoneNumber3TV3.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

								ImageView dialNumber13 = (ImageView) dialog
										.findViewById(R.id.dialNumber1);
								dialNumber13.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = null;
										try {
											intent = new Intent(
													android.content.Intent.ACTION_DIAL,
													Uri.parse("tel:"
													+ salonList
															.getJSONObject(
																	position)
															.getJSONObject(
																	"saloonResponse")
															.getJSONArray(
																	"saloonContact")
															.getString(0)));
											context.startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

								ImageView dialNumber23 = (ImageView) dialog
										.findViewById(R.id.dialNumber2);
								dialNumber23.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = null;
										try {
											intent = new Intent(
													android.content.Intent.ACTION_DIAL,
													Uri.parse("tel:"
													+ salonList
															.getJSONObject(
																	position)
															.getJSONObject(
																	"saloonResponse")
															.getJSONArray(
																	"saloonContact")
															.getString(1)));
											context.startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

								ImageView dialNumber33 = (ImageView) dialog
										.findViewById(R.id.dialNumber3);
								dialNumber33.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = null;
										try {
											intent = new Intent(
													android.content.Intent.ACTION_DIAL,
													Uri.parse("tel:"
													+ salonList
															.getJSONObject(
																	position)
															.getJSONObject(
																	"saloonResponse")
															.getJSONArray(
																	"saloonContact")
															.getString(2)));
											context.startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								break;
							}

							// The dialog is shown only after the switch has filled its rows and
							// set the dial listeners. The cancel button is the only close control
							// this code sets up.
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// This is reached only when every lookup above succeeded, so a row that failed partway
			// is returned without this call.
			convertView.setEnabled(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Shows an offer's text in a title-less, transparent-framed dialog with Call and Cancel
	 * buttons. The contacts array comes from the caller's saloonResponse, so this method does not
	 * touch salonList.
	 */
	private void showOffersInfo(String offerInfo, final JSONArray salonContacts) {
		final Dialog dialog;
		// Throws ClassCastException when the adapter was built with a context that is not an
		// Activity. The view is inflated before the dialog is created so that the buttons can be
		// found on it directly.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.offers_info_layout, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);
		
		Button call = (Button) view.findViewById(R.id.callBtn);
		call.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
		Button cancel = (Button) view.findViewById(R.id.cancelBtn);
		cancel.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
		TextView offersTextV = (TextView) view.findViewById(R.id.offersTextV);
		offersTextV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
		offersTextV.setText(offerInfo);
		
		// Back and outside taps do not close this dialog, so the Cancel listener below is the only
		// way out of it.
		dialog.setCancelable(false);
		// The dialog is shown before its listeners are set. This works because taps are handled
		// later, on the UI thread, after this method returns.
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
		// Mirrors the row's call button on salonContacts: an empty array shows a toast, one number
		// dials directly, and two or three numbers fill the call_alert_dialog picker. The offer
		// dialog stays open underneath.
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (salonContacts.length() == 0) {
						Utils.showToast(context, "No contact number(s) found!");
					} else if (salonContacts.length() == 1) {
						Intent intent = new Intent(
								android.content.Intent.ACTION_DIAL, Uri
										.parse("tel:" + salonContacts.getString(0)));
						context.startActivity(intent);
					} else {
						// This local dialog shadows the outer offer dialog, so its cancel button
						// closes only the picker.
						final Dialog dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.call_alert_dialog);
						dialog.getWindow().getDecorView()
								.setBackgroundResource(android.R.color.transparent);

						Button cancel = (Button) dialog
								.findViewById(R.id.cancelCallDialog);
						cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						cancel.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
						// A count above three matches neither case, so the picker shows its
						// default rows without dial handlers, as in getView.
						switch (salonContacts.length()) {
						case 2:
							dialog.findViewById(R.id.phoneLayout3).setVisibility(
									View.GONE);

							TextView phoneNumber1TV = (TextView) dialog
									.findViewById(R.id.phoneNumber1);
							phoneNumber1TV.setText(salonContacts
									.getString(0));
							phoneNumber1TV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

							TextView phoneNumber2TV = (TextView) dialog
									.findViewById(R.id.phoneNumber2);
							phoneNumber2TV.setText(salonContacts
									.getString(1));
							phoneNumber2TV.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

							ImageView dialNumber1 = (ImageView) dialog
									.findViewById(R.id.dialNumber1);
							// Each handler calls getString when tapped. A JSONException is only
							// printed, and no dialer opens.
							dialNumber1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = null;
									try {
										intent = new Intent(
												android.content.Intent.ACTION_DIAL,
												Uri.parse("tel:"
												+ salonContacts.getString(0)));
										context.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							ImageView dialNumber2 = (ImageView) dialog
									.findViewById(R.id.dialNumber2);
							dialNumber2.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = null;
									try {
										intent = new Intent(
												android.content.Intent.ACTION_DIAL,
												Uri.parse("tel:"
												+ salonContacts.getString(1)));
										context.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							break;
						case 3:
							TextView phoneNumber1TV3 = (TextView) dialog
									.findViewById(R.id.phoneNumber1);
							phoneNumber1TV3.setText(salonContacts
									.getString(0));
							phoneNumber1TV3.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

							TextView phoneNumber2TV3 = (TextView) dialog
									.findViewById(R.id.phoneNumber2);
							phoneNumber2TV3.setText(salonContacts
									.getString(1));
							phoneNumber2TV3.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

							TextView phoneNumber3TV3 = (TextView) dialog
									.findViewById(R.id.phoneNumber3);
							phoneNumber3TV3.setText(salonContacts
									.getString(2));
							phoneNumber3TV3.setTypeface(Typefaces.get(context, "Helvetica-Normal"));

							ImageView dialNumber13 = (ImageView) dialog
									.findViewById(R.id.dialNumber1);
							dialNumber13.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = null;
									try {
										intent = new Intent(
												android.content.Intent.ACTION_DIAL,
												Uri.parse("tel:"
												+ salonContacts.getString(0)));
										context.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							ImageView dialNumber23 = (ImageView) dialog
									.findViewById(R.id.dialNumber2);
							dialNumber23.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = null;
									try {
										intent = new Intent(
												android.content.Intent.ACTION_DIAL,
												Uri.parse("tel:"
												+ salonContacts.getString(1)));
										context.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							ImageView dialNumber33 = (ImageView) dialog
									.findViewById(R.id.dialNumber3);
							dialNumber33.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = null;
									try {
										intent = new Intent(
												android.content.Intent.ACTION_DIAL,
												Uri.parse("tel:"
												+ salonContacts.getString(2)));
										context.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							break;
						}

						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Replaces the data only when given a non-empty array. Null or empty input keeps the current
	 * list. The list redraws with the new data only after notifyDataSetChanged, which this method
	 * does not call.
	 */
	public void updateArray(JSONArray salonArray) {
		if (salonArray != null) {
			if (salonArray.length() > 0) {
				this.salonList = salonArray;
			}
		}
	}
}
