/*
 * Puts both the main and the header avatar back to the placeholder image and shows both
 * retake-photo controls (0 is VISIBLE). It then removes the initial avatar view from the layout (8
 * is GONE) and clears the fragment's avatar.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.R;

final class ResetPhotosRunnable
  implements Runnable
{
  final EncounterFragment fragment;

  ResetPhotosRunnable(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void run()
  {
    fragment.avatarView.setImageResource(R.drawable.contact_placeholder);
    fragment.headerAvatar.setImageResource(R.drawable.contact_placeholder);
    fragment.retakePhotoView.setVisibility(0);
    fragment.headerRetakePhoto.setVisibility(0);
    fragment.initialAvatarView.setVisibility(8);
    fragment.clearAvatar();
  }
}
