/*
 * Holds the image and text views of one inflated intro page so that IntroPagerAdapter can reuse
 * them from the view tag.
 */
package com.evernote.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class IntroViewHolder {
  ImageView image;
  TextView text;
  final IntroPagerAdapter adapter;

  IntroViewHolder(final IntroPagerAdapter introPagerAdapter) {
    adapter = introPagerAdapter;
  }
}
