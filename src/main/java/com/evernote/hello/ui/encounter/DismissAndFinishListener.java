/*
 * Dialog button handler that dismisses the dialog, sets the show-owner setting to true, and then
 * leaves the screen through the activity's back handling.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

import com.evernote.sdk.SettingsStore;

final class DismissAndFinishListener
  implements DialogInterface.OnClickListener
{
  final EncounterFragment fragment;

  DismissAndFinishListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // The setting is written before onBackPressed, so it is already stored when the back
    // navigation runs.
    SettingsStore.setShowOwner(fragment.activity, true);
    fragment.activity.onBackPressed();
  }
}
