package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.ui.adapters.PositionListener;

/**
 * Shows the progress view only while the watched count is positive.
 */
final class ProgressVisibilityListener
  implements PositionListener
{
  final EncounterFragment fragment;
  final View view;

  ProgressVisibilityListener(EncounterFragment paramEncounterFragment, View paramView)
  {
    fragment = paramEncounterFragment;
    view = paramView;
  }
  
  @Override
  public final void onItemSelected(int paramInt)
  {
    // A count of zero or less sets GONE rather than INVISIBLE, so the view keeps no layout space.
    if (paramInt > 0)
    {
      view.setVisibility(0);
      return;
    }
    view.setVisibility(8);
  }
}
