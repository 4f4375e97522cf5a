/*
 * Creates typefaces from app asset files and memoizes them in a static Hashtable keyed by asset
 * path, so each font file is normally built once per process and then shared. Each public getter
 * passes one fixed asset path to loadTypeface.
 */
package com.evernote.sdk.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class FontCache {
	private static final Hashtable TYPEFACE_CACHE = new Hashtable();

	/**
	 * The context is used only on a cache miss. Cached Typeface objects stay in the static table
	 * for the life of the process.
	 */
	private static Typeface loadTypeface(Context context, String assetPath) {
		Typeface typeface;

		if (!TYPEFACE_CACHE.containsKey(assetPath)) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			TYPEFACE_CACHE.put(assetPath, typeface);
		}
		else {
			typeface = (Typeface) TYPEFACE_CACHE.get(assetPath);
		}

		return typeface;
	}

	public static Typeface getCaeciliaBold(Context context) {
		return loadTypeface(context, "fonts/caecilia_bold.ttf");
	}
	
	public static Typeface getCaeciliaHeavy(Context context) {
		return loadTypeface(context, "fonts/caecilia_heavy.ttf");
	}

	public static Typeface getCaeciliaRoman(Context context) {
		// Unlike the other getters, this one loads an .otf file, with a mixed-case file name that
		// must match the asset exactly.
		return loadTypeface(context, "fonts/CaeciliaLTStd-Roman.otf");
	}

	public static Typeface getRobotoBold(Context context) {
		return loadTypeface(context, "fonts/roboto_bold.ttf");
	}

	public static Typeface getRobotoRegular(Context context) {
		return loadTypeface(context, "fonts/roboto_regular.ttf");
	}
	
	public static Typeface getRobotoItalic(Context context) {
		return loadTypeface(context, "fonts/roboto_italic.ttf");
    }

      public static Typeface getRobotoLight(Context context) {
          return loadTypeface(context, "fonts/roboto_light.ttf");
      }
}
