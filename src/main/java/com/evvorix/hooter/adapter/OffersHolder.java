/*
 * Holds the view references for one salon row with offers: text fields, a rating bar and its
 * drawable, five action buttons including offersBtn, and four icon views.
 */
package com.evvorix.hooter.adapter;

import android.graphics.drawable.LayerDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class OffersHolder {
	
	TextView name, address, services, reviewCount;
	RatingBar rating;
	LayerDrawable rateColor;
	Button direction, call, offersBtn, salonMenu, salonPhoto;
	ImageView genderMaleIcon, genderFemaleIcon, salonInfo, favImage;

}
