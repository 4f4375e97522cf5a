/*
 * Receives contact-load results as an EncounterListener and moves each outcome onto the activity's
 * UI thread. An empty result refreshes the fragment's views, and a loaded list becomes the
 * fragment's current avatars.
 */
package com.evernote.hello.ui.encounter;

import java.util.List;

import com.evernote.sdk.encounter.EncounterListener;

final class ContactLoadCallback
  implements EncounterListener
{
  final EncounterFragment fragment;

  ContactLoadCallback(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onEmpty()
  {
    fragment.activity.runOnUiThread(new ContactLoadFailedRunnable(this));
  }
  
  @Override
  public final void onLoaded(List avatars)
  {
    fragment.activity.runOnUiThread(new ContactLoadedRunnable(this, avatars));
  }
}
