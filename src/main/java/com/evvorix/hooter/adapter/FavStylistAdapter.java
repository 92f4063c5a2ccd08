/*
 * Binds a JSON array of favorite-stylist entries to list rows, each entry holding a
 * "stlitsResponse" object for the stylist and a "saloonResponse" object for the salon. getView
 * inflates a row once, caches its child views in a StylistHolder tag, then on every call fills the
 * texts, gender icons, rating and favorite icon from the entry at that position. It also attaches
 * click listeners that read the same array again when tapped, for directions, salon info, reviews,
 * favorites, two image galleries and calling. Favorite state is kept by the DAO keyed by salon id,
 * and the favorite toggle needs a login flag from Preferences.
 */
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
 * Each row shows one stylist together with the salon they belong to; every listener is rebuilt on
 * each bind so it always points at the row's current position.
 */
public class FavStylistAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * Read both while binding and later inside click listeners, so the listeners see whatever the
     * array holds at tap time, not a snapshot taken when the row was bound.
     */
    public JSONArray stylistList;
    /**
     * Used to inflate rows, load typefaces, build dialogs and start activities; the dialogs built
     * from it need a context that can show windows, such as an Activity.
     */
    public Context context;

    /**
     * Stores the context and array as given; nothing is read from the array until getView runs.
     */
    public FavStylistAdapter(Context context, JSONArray stylistList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.stylistList = stylistList;
    }

    /**
     * One row per element of the JSON array, so an empty array gives an empty list.
     */
    public int getCount() {
        return stylistList.length();
    }

    /**
     * Returns the position itself, not the JSON entry; callers that need data must index
     * stylistList themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is the position, so ids shift whenever entries are inserted or removed.
     */
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: lookups and typeface setup happen only on a fresh inflation,
     * and every call then rebinds data and listeners because a recycled row still carries the
     * previous entry's content and handlers.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StylistHolder holder;

        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its children are found once and cached.
        if (convertView == null) {

            // Inflated without a parent, so the root is not attached here; the list attaches the
            // returned view itself.
            convertView = inflater.inflate(R.layout.orderby_stylist_item, null);

            holder = new StylistHolder();
            holder.name = (TextView) convertView.findViewById(R.id.salonName);
            holder.name.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.address = (TextView) convertView.findViewById(R.id.salonAddress);
            holder.address.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.reviewCount = (TextView) convertView.findViewById(R.id.noOfReviews);
            holder.reviewCount.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.stylistName = (TextView) convertView.findViewById(R.id.stylistName);
            holder.stylistName.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.stylistFavCount = (TextView) convertView.findViewById(R.id.stylistFavCount);
            holder.stylistFavCount.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.direction = (Button) convertView.findViewById(R.id.directnButton);
            holder.direction.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.services = (TextView) convertView.findViewById(R.id.salonServices);
            holder.services.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.favImage = (ImageView) convertView.findViewById(R.id.salonFavoriteIcon);
            holder.rating = (RatingBar) convertView.findViewById(R.id.salonRating);
            // Holds the rating bar's progress drawable so its layer can be tinted on each bind
            // without another lookup.
            holder.rateColor = (LayerDrawable) holder.rating.getProgressDrawable();
            holder.salonMenu = (Button) convertView.findViewById(R.id.salonMenuGallery);
            holder.salonMenu.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.salonPhoto = (Button) convertView.findViewById(R.id.salonPhotoGallery);
            holder.salonPhoto.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.salonInfo = (ImageView) convertView.findViewById(R.id.salonInfoIcon);
            holder.call = (Button) convertView.findViewById(R.id.callSalon);
            holder.call.setTypeface(Typefaces.get(context, "Helvetica-Normal"));
            holder.genderMaleIcon = (ImageView) convertView.findViewById(R.id.genderMaleIcon);
            holder.genderFemaleIcon = (ImageView) convertView.findViewById(R.id.genderFemaleIcon);
            // Storing the holder as the tag is what lets the else branch below recover the cached
            // views from a recycled row.
            convertView.setTag(holder);

        } else {
            // A recycled row keeps the typefaces set when it was inflated, so only data is rebound
            // from here on.
            holder = (StylistHolder) convertView.getTag();
        }

        // Any missing key or wrong type throws JSONException, which ends binding at that step:
        // later fields and listeners are not set, and the row is returned as it stands.
        try {

            // Only the values "F" and "M" switch the icons, each showing one and hiding the other;
            // any other gender value leaves both icons as they were.
            if (stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                    .getString("gender").equals("F")) {
                holder.genderMaleIcon.setVisibility(View.GONE);
                holder.genderFemaleIcon.setVisibility(View.VISIBLE);
            } else if (stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                    .getString("gender").equals("M")) {
                holder.genderFemaleIcon.setVisibility(View.GONE);
                holder.genderMaleIcon.setVisibility(View.VISIBLE);
            }

            // Stylist fields come from "stlitsResponse", while everything after them comes from
            // "saloonResponse".
            holder.stylistName.setText(stylistList.getJSONObject(position)
                    .getJSONObject("stlitsResponse").getString("stylistName"));
            // The count is shown as text with a suffix, so a value of "12" displays as "12
            // favorites".
            holder.stylistFavCount.setText(stylistList.getJSONObject(position)
                    .getJSONObject("stlitsResponse").getString("stylistFabCount") + " favorites");
            holder.name.setText(stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                    .getString("saloonName"));
            holder.address.setText(stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                    .getString("mainArea"));
            // The salon review count gets a " reviews" suffix, so "4" displays as "4 reviews";
            // this same view is also the tap target that opens the reviews screen.
            holder.reviewCount.setText(stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                    .getString("sallonReviewCount") + " reviews");
            // The direction button's label is the salon's distance string plus " km", and the same
            // button starts navigation when tapped.
            holder.direction.setText(stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                    .getString("saloonDstfrmCurrLocation") + " km");
            holder.services.setText(stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                    .getString("saloonServices"));

            // Tints the third layer of the rating bar's progress drawable with a fixed color; the
            // tint is applied on every bind, and the drawable may be shared with other rows.
            holder.rateColor.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"),
                    PorterDuff.Mode.SRC_ATOP);

            // saloonRating arrives as a string and is parsed here, so a value like "3.5" fills
            // three and a half stars. An empty, non-numeric or missing rating shows no stars.
            holder.rating.setRating((float) stylistList.getJSONObject(position)
                    .getJSONObject("saloonResponse").optDouble("saloonRating", 0));

            // Checks connectivity first, then whether the maps app is installed, and only then
            // builds a directions intent.
            holder.direction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Without a network the user only sees a toast, and no intent or dialog is
                    // created.
                    if (!Utils.isNetworkAvailable(context)) {
                        Utils.showToast(context, "Unable to fetch data, kindly enable internet settings!");
                    } else if (Utils.isNetworkAvailable(context)) {

                        // The directions intent is sent only when the maps app is present;
                        // otherwise the user is offered a dialog to install it.
                        if (Utils.isGoogleMapsInstalled(context)) {
                            try {
                                // The destination is the salon's latitude and longitude joined by
                                // a comma, so lat "10.5" and long "20.25" become a destination of
                                // "10.5,20.25"; if either key is missing the exception is caught
                                // and nothing starts.
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" +
                                                stylistList.getJSONObject(position)
                                                        .getJSONObject("saloonResponse").getString("saloonLat")
                                                + "," +
                                                stylistList.getJSONObject(position)
                                                        .getJSONObject("saloonResponse").getString("saloonLong")));
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The install prompt's only action comes from
                            // Utils.getGoogleMapsListener; dismissing the dialog does nothing
                            // else.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Install Google Maps");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Install",
                                    Utils.getGoogleMapsListener(context));
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            });


            // Shows the salon's "saloonInfo" text in a simple dialog with one button that closes
            // it.
            holder.salonInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    try {
                        // If "saloonInfo" is missing, the exception is caught and the dialog is
                        // still shown, without a message.
                        builder.setMessage(stylistList.getJSONObject(position)
                                .getJSONObject("saloonResponse").getString("saloonInfo"));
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

            // Favorites are keyed by salon id, not stylist, so every row whose stylist works at
            // the same salon shows the same filled or empty icon.
            DAO dao = new DAO(context);
            if (dao.isSalonFav(stylistList.getJSONObject(position)
                    .getJSONObject("saloonResponse").getString("saloonId"))) {
                holder.favImage.setBackgroundResource(R.drawable.ic_favoritefill);
            } else {
                holder.favImage.setBackgroundResource(R.drawable.ic_favorite);
            }

            // Opens the reviews screen for this row's salon by passing its id as the
            // "SALON_ID_KEY" extra.
            holder.reviewCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, Reviews.class);
                    try {
                        // A missing saloonId is caught here, and the reviews activity still
                        // starts, only without the id extra.
                        intent.putExtra("SALON_ID_KEY", stylistList.getJSONObject(position)
                                .getJSONObject("saloonResponse").getString("saloonId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                }
            });

            // Toggles the salon's favorite state, but only for users who logged in by Facebook or
            // registered by email.
            holder.favImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Preferences are reloaded on each tap so a login made after the row was bound
                    // is seen.
                    Preferences.getInstance().load(context);
                    if ((!Preferences.getInstance().isLoggedInByFB) && (!Preferences.getInstance().isRegisteredByEmail)) {
                        Utils.showToast(context, "Please login to use this feature");
                    } else {
                        try {
                            DAO dao = new DAO(context);
                            // The DAO is asked again at tap time rather than trusting the icon, so
                            // the toggle follows the stored state even if the icon is stale.
                            if (dao.isSalonFav(stylistList.getJSONObject(position)
                                    .getJSONObject("saloonResponse").getString("saloonId"))) {
                                dao.deleteSalonFav(stylistList.getJSONObject(position)
                                        .getJSONObject("saloonResponse").getString("saloonId"));

                                holder.favImage.setBackgroundResource(R.drawable.ic_favorite);
                                Utils.showToast(context, "Removed from favorites");
                            } else {
                                // In this branch the icon is filled before addToFav runs, whereas
                                // the removal branch changes the icon after deleting; the stored
                                // value is the whole "saloonResponse" object as a JSON string.
                                holder.favImage.setBackgroundResource(R.drawable.ic_favoritefill);

                                dao.addToFav(stylistList.getJSONObject(position)
                                        .getJSONObject("saloonResponse").getString("saloonId"), stylistList
                                        .getJSONObject(position).getJSONObject("saloonResponse").toString());
                                Utils.showToast(context, "Added to favorites");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Opens the full-screen viewer with the salon's "clubImages" URLs and its contact
            // numbers; an empty image array gives a toast instead.
            holder.salonMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        String[] salonMenuImgArray = Utils.convertJSONArrayToStringArray(stylistList.getJSONObject(position)
                                .getJSONObject("saloonResponse").getJSONArray("clubImages"));
                        // The length check runs on the converted array, so a "clubImages" array
                        // with no elements stops here before any intent is built.
                        if (salonMenuImgArray.length == 0) {
                            Utils.showToast(context, "No images found!");
                        } else {
                            Intent intent = new Intent(context, FullScreenImage.class);
                            intent.putExtra("IMAGE_URLS_KEY", Utils.convertJSONArrayToStringArray(
                                    stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                                            .getJSONArray("clubImages")));
                            // Contact numbers are added as an extra before the activity starts, so
                            // a missing "saloonContact" array throws here and the viewer is never
                            // opened.
                            intent.putExtra("SALON_CONTACTS_KEY", Utils.
                                    convertJSONArrayToStringArray(stylistList.getJSONObject(position)
                                            .getJSONObject("saloonResponse").getJSONArray("saloonContact")));
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Works the same way as the menu button but reads the "menuImages" array; both buttons
            // send the same "saloonContact" extra to the viewer.
            holder.salonPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String[] salonPhotoImgArray = Utils.convertJSONArrayToStringArray(stylistList.getJSONObject(position)
                                .getJSONObject("saloonResponse").getJSONArray("menuImages"));
                        if (salonPhotoImgArray.length == 0) {
                            Utils.showToast(context, "No images found!");
                        } else {
                            Intent intent = new Intent(context, FullScreenImage.class);
                            intent.putExtra("IMAGE_URLS_KEY", Utils.convertJSONArrayToStringArray(
                                    stylistList.getJSONObject(position).getJSONObject("saloonResponse")
                                            .getJSONArray("menuImages")));
                            intent.putExtra("SALON_CONTACTS_KEY", Utils.
                                    convertJSONArrayToStringArray(stylistList.getJSONObject(position)
                                            .getJSONObject("saloonResponse").getJSONArray("saloonContact")));
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The number of entries in "saloonContact" picks the action: none gives a toast, one
            // opens the dialer directly, and more than one opens a picker dialog.
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Dialing uses ACTION_DIAL, which opens the dialer with the number filled
                        // in and places no call by itself.
                        if (stylistList.getJSONObject(position)
                                .getJSONObject("saloonResponse").getJSONArray("saloonContact").length() == 0) {
                            Utils.showToast(context, "No contact number(s) found!");
                        } else if (stylistList.getJSONObject(position)
                                .getJSONObject("saloonResponse").getJSONArray("saloonContact").length() == 1) {
                            // With exactly one contact the dialer opens at once, so for a
                            // one-entry array the value at index 0 becomes "tel:" plus that value.
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + stylistList.getJSONObject(position)
                                            .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0)));
                            context.startActivity(intent);
                        } else {
                            // For two or more numbers a custom dialog with up to three number rows
                            // is built; each row gets its own dial icon.
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.call_alert_dialog);
                            // Making the window background transparent lets the layout's own
                            // background show instead of the default dialog frame.
                            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                            ((Button) dialog.findViewById(R.id.cancelCallDialog)).
                                    setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                            ((Button) dialog.findViewById(R.id.cancelCallDialog)).
                                    setTypeface(Typefaces.get(context, "Helvetica-Normal"));

                            // Only counts of 2 and 3 are handled; a count above three matches
                            // neither case, so the dialog is shown with its layout as inflated.
                            switch (stylistList.getJSONObject(position)
                                    .getJSONObject("saloonResponse").getJSONArray("saloonContact").length()) {
                                // For two numbers the third row is hidden, and the icons at rows
                                // one and two dial the entries at index 0 and 1.
                                case 2: {
                                    dialog.findViewById(R.id.phoneLayout3).setVisibility(View.GONE);
                                    ((TextView) dialog.findViewById(R.id.phoneNumber1))
                                            .setText(stylistList.getJSONObject(position)
                                                    .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber1))
                                            .setTypeface(Typefaces.get(context, "Helvetica-Normal"));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber2))
                                            .setText(stylistList.getJSONObject(position)
                                                    .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber2))
                                            .setTypeface(Typefaces.get(context, "Helvetica-Normal"));

                                    ((ImageView) dialog.findViewById(R.id.dialNumber1))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + stylistList.getJSONObject(position)
                                                                        .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0)));
                                                        context.startActivity(intent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                    ((ImageView) dialog.findViewById(R.id.dialNumber2))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + stylistList.getJSONObject(position)
                                                                        .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1)));
                                                        context.startActivity(intent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                break;

                                // For three numbers all three rows stay visible, and each dial
                                // icon reads the entry at the matching index, 0 to 2, again at tap
                                // time.
                                case 3: {
                                    ((TextView) dialog.findViewById(R.id.phoneNumber1))
                                            .setText(stylistList.getJSONObject(position)
                                                    .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber1))
                                            .setTypeface(Typefaces.get(context, "Helvetica-Normal"));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber2))
                                            .setText(stylistList.getJSONObject(position)
                                                    .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber2))
                                            .setTypeface(Typefaces.get(context, "Helvetica-Normal"));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber3))
                                            .setText(stylistList.getJSONObject(position)
                                                    .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(2));
                                    ((TextView) dialog.findViewById(R.id.phoneNumber3))
                                            .setTypeface(Typefaces.get(context, "Helvetica-Normal"));

                                    ((ImageView) dialog.findViewById(R.id.dialNumber1))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + stylistList.getJSONObject(position)
                                                                        .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(0)));
                                                        context.startActivity(intent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                    ((ImageView) dialog.findViewById(R.id.dialNumber2))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + stylistList.getJSONObject(position)
                                                                        .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(1)));
                                                        context.startActivity(intent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                    ((ImageView) dialog.findViewById(R.id.dialNumber3))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + stylistList.getJSONObject(position)
                                                                        .getJSONObject("saloonResponse").getJSONArray("saloonContact").getString(2)));
                                                        context.startActivity(intent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                break;
                            }
                            // The dialog is shown only after the number rows are filled, and its
                            // cancel button is the only control that dismisses it.
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Reached only if every earlier lookup succeeded, so a row whose binding stopped early
            // keeps whatever enabled state it had before.
            convertView.setEnabled(true);

        } catch (JSONException e) {
            // The exception is only printed; the row is not cleared, so a recycled row can still
            // show fields left from the entry it held before.
            e.printStackTrace();
        }
        // The row is returned in every case, even when binding stopped early, so the list always
        // gets a view for each position.
        return convertView;
    }
}
