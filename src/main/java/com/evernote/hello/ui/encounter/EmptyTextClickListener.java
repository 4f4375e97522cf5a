/*
 * When a clicked text field is empty or holds only whitespace, reveals the contact section,
 * switches to edit mode and focuses that field. A field with non-blank text makes the click do
 * nothing.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.TextView;

import com.evernote.sdk.util.StringUtils;

final class EmptyTextClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  EmptyTextClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (StringUtils.isBlank(((TextView)view).getText().toString()))
    {
      fragment.showContactSection();
      fragment.setEditMode(true);
      view.requestFocus();
    }
  }
}
