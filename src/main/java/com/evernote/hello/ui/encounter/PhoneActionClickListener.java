/*
 * Acts only on devices where AppUtils.hasPhone is true; elsewhere the click does nothing. A
 * non-blank number opens a dialog to choose between calling and texting. A blank field reveals the
 * contact section in edit mode with the field focused.
 */
package com.evernote.hello.ui.encounter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.StringUtils;

final class PhoneActionClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  PhoneActionClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (AppUtils.hasPhone(fragment.activity))
    {
      String number = ((TextView)view).getText().toString();
      if (!StringUtils.isBlank(number))
      {
        // The resource array needs at least two entries. The number is appended to the first two
        // labels after a space, so the number 555 1234 turns each label into "label 555 1234".
        String[] menuItems = fragment.getResources().getStringArray(R.array.call_sms_menu_text);
        menuItems[0] = (menuItems[0] + " " + number);
        menuItems[1] = (menuItems[1] + " " + number);
        // PhoneActionDialogListener maps item positions 0 and 1 to dialling and SMS, so the
        // array's order must stay in step with it.
        new AlertDialog.Builder(fragment.activity).setTitle(R.string.call_sms_menu_title).setIcon(0).setNegativeButton(R.string.cancel, null).setItems(menuItems, new PhoneActionDialogListener(this, number)).create().show();
        return;
      }
      fragment.showContactSection();
      fragment.setEditMode(true);
      view.requestFocus();
    }
  }
}
