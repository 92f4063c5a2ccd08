package com.evvorix.hooter.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/** Loads each font from assets/fonts/ once and keeps it by name. */
public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String name) {
		// Each lookup is synchronized, but two threads may still each load the same font once
		// before either stores it.
		Typeface typeface = cache.get(name);
		if (typeface == null) {
			// The name is given without the folder or extension, and it is the cache key.
			typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".ttf");
			cache.put(name, typeface);
		}
		return typeface;
	}
}
