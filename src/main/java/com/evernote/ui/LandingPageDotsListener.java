/*
 * Updates the five page indicator dots of the landing page when the pager reports a new position.
 * The dot matching the position gets the on image and the other four get the off image. Each case
 * writes all five dots, so no earlier state needs clearing. A position outside 0 to 4 changes
 * nothing.
 */
package com.evernote.ui;

import com.evernote.hello.R;

import com.evernote.hello.ui.widgets.PageChangeListener;

final class LandingPageDotsListener implements PageChangeListener {
  /**
   * Fragment that owns the pageDot image views.
   */
  final LandingPageFragment fragment;

  LandingPageDotsListener(final LandingPageFragment landingPageFragment) {
    fragment = landingPageFragment;
  }

  @Override
  public final void onPageChanged(final int position) {
    // Example: moving from page 2 to page 3 runs case 3, which turns pageDot2 off and pageDot3 on,
    // while dots 0, 1 and 4 are rewritten as off.
    switch (position) {
    case 0:
      fragment.pageDot0.setImageResource(R.drawable.sign_in_dot_on);
      fragment.pageDot1.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot2.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot3.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot4.setImageResource(R.drawable.sign_in_dot_off);
      break;

    case 1:
      fragment.pageDot0.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot1.setImageResource(R.drawable.sign_in_dot_on);
      fragment.pageDot2.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot3.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot4.setImageResource(R.drawable.sign_in_dot_off);
      break;

    case 2:
      fragment.pageDot0.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot1.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot2.setImageResource(R.drawable.sign_in_dot_on);
      fragment.pageDot3.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot4.setImageResource(R.drawable.sign_in_dot_off);
      break;

    case 3:
      fragment.pageDot0.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot1.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot2.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot3.setImageResource(R.drawable.sign_in_dot_on);
      fragment.pageDot4.setImageResource(R.drawable.sign_in_dot_off);
      break;

    case 4:
      fragment.pageDot0.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot1.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot2.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot3.setImageResource(R.drawable.sign_in_dot_off);
      fragment.pageDot4.setImageResource(R.drawable.sign_in_dot_on);
      break;
    }
  }
}
