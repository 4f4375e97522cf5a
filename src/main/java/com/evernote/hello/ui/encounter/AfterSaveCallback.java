/*
 * A DoneCallback that, when invoked, sends the fragment back to its first tab by calling
 * switchTab(0).
 */
package com.evernote.hello.ui.encounter;

final class AfterSaveCallback
  implements DoneCallback
{
  final EncounterFragment fragment;

  AfterSaveCallback(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onDone()
  {
    fragment.switchTab(0);
  }
}
