/*
 * Runnable that does nothing while the fragment is saving. Otherwise it restarts all profile
 * section dispatching and, when the fragment is not in edit mode, applies setEditMode(false)
 * again.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.ui.social.profilescreen.ProfileSectionsDispatcher;

final class CheckRunnable
  implements Runnable
{
  final EncounterFragment fragment;

  CheckRunnable(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void run()
  {
    if (!fragment.isSaving)
    {
      ProfileSectionsDispatcher.startAll();
      if (!fragment.inEditMode) {
        fragment.setEditMode(false);
      }
    }
  }
}
