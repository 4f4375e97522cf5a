package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.TextView;

import com.evernote.sdk.util.StringUtils;

/**
 * Only blank text reacts, by entering edit mode and focusing the field. Non-blank clicks do
 * nothing.
 */
final class EmptyTextClickListener2
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  EmptyTextClickListener2(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (StringUtils.isBlank(((TextView)paramView).getText().toString()))
    {
      fragment.showContactSection();
      fragment.setEditMode(true);
      paramView.requestFocus();
    }
  }
}
