/*
 * Runnable that, when run, does nothing but show the fragment's progress indicator.
 */
package com.evernote.hello.ui.encounter;

final class UpdateRunnable
  implements Runnable
{
  final EncounterFragment fragment;

  UpdateRunnable(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void run()
  {
    fragment.showProgress();
  }
}
