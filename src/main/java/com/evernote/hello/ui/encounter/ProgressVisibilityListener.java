/*
 * Shows the given view when a positive count is reported, and hides it for a count of zero or
 * less.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.ui.adapters.PositionListener;

final class ProgressVisibilityListener
  implements PositionListener
{
  final EncounterFragment fragment;
  final View view;

  ProgressVisibilityListener(EncounterFragment encounterFragment, View progressView)
  {
    fragment = encounterFragment;
    view = progressView;
  }
  
  @Override
  public final void onItemSelected(int count)
  {
    if (count > 0)
    {
      // 0 is View.VISIBLE and 8 below is View.GONE, so a hidden view also takes no layout space.
      view.setVisibility(0);
      return;
    }
    view.setVisibility(8);
  }
}
