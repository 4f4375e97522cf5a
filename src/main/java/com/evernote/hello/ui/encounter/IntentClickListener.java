/*
 * A click on a field with non-blank text opens an activity built by AppUtils.createTwitterIntent
 * from that text. A blank field instead reveals the contact section in edit mode with the field
 * focused.
 */
package com.evernote.hello.ui.encounter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.StringUtils;

final class IntentClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  IntentClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    String handle = ((TextView)view).getText().toString();
    if (!StringUtils.isBlank(handle))
    {
      Intent intent = AppUtils.createTwitterIntent(fragment.activity, handle);
      // When createTwitterIntent returns null, nothing is launched, and the method still returns
      // without entering edit mode.
      if (intent != null) {
        fragment.startActivity(intent);
      }
      return;
    }
    fragment.showContactSection();
    fragment.setEditMode(true);
    view.requestFocus();
  }
}
