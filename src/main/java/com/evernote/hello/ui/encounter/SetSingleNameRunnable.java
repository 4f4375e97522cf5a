/*
 * Replaces the pending avatars with the single given name and shows it. It then hides both
 * retake-photo controls (8 is View.GONE) and notifies that the profile changed, but only when an
 * encounter is loaded.
 */
package com.evernote.hello.ui.encounter;

final class SetSingleNameRunnable
  implements Runnable
{
  final EncounterFragment fragment;
  final String name;

  SetSingleNameRunnable(EncounterFragment encounterFragment, String avatarName)
  {
    fragment = encounterFragment;
    name = avatarName;
  }
  
  @Override
  public final void run()
  {
    // Clearing first leaves exactly this one entry pending, so the next SaveContactRunnable sends
    // just it.
    fragment.pendingAvatars.clear();
    fragment.pendingAvatars.add(name);
    fragment.updateAvatars(fragment.pendingAvatars);
    fragment.headerRetakePhoto.setVisibility(8);
    fragment.retakePhotoView.setVisibility(8);
    if (fragment.encounter != null)
    {
      fragment.notifyProfileChanged();
      return;
    }
  }
}
