/*
 * Holds references to one stylist item's image, favourite button, name and review-count views.
 */
package com.evvorix.hooter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Holder {
	
	public ImageView stylistItem,stylistFavButton;
	public TextView stylistName,stylistReviewCount;

}
