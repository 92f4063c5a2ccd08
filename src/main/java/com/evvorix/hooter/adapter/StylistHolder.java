/*
 * Caches view references for list rows: one group for salon rows (texts, buttons, rating, icons)
 * and two TextViews for stylist rows. It has only package-private fields, so only code in the same
 * package can reach them.
 */
package com.evvorix.hooter.adapter;

import android.graphics.drawable.LayerDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class StylistHolder {
    // SalonList item row holder
    TextView name;
    TextView address;
    TextView reviewCount;
    TextView services;
    Button call;
    Button direction;
    LayerDrawable rateColor;
    RatingBar rating;
    Button salonMenu;
    Button salonPhoto;
    ImageView salonInfo;
    ImageView favImage;
    ImageView genderFemaleIcon;
    ImageView genderMaleIcon;

    //Stylist list item row holder
    TextView stylistName;
    TextView stylistFavCount;
}
