/*
 * Click handler for an address field. Non-blank text starts an email to that address through the
 * fragment. Blank or whitespace-only text reveals the contact section, enters edit mode and
 * focuses the field.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.TextView;

import com.evernote.sdk.util.StringUtils;

final class TextClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  TextClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    String address = ((TextView)view).getText().toString();
    if (!StringUtils.isBlank(address))
    {
      fragment.sendEmail(address);
      return;
    }
    fragment.showContactSection();
    fragment.setEditMode(true);
    view.requestFocus();
  }
}
