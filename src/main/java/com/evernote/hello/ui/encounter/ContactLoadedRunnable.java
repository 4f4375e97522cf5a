/*
 * On the UI thread, stores the loaded list as the fragment's current avatars, displays it, and one
 * second later posts a clear of the avatar.
 */
package com.evernote.hello.ui.encounter;

import java.util.List;

final class ContactLoadedRunnable
  implements Runnable
{
  final ContactLoadCallback outer;
  final List list;

  ContactLoadedRunnable(ContactLoadCallback contactLoadCallback, List avatars)
  {
    outer = contactLoadCallback;
    list = avatars;
  }
  
  @Override
  public final void run()
  {
    // The list object itself is stored, not a copy, so code that later clears currentAvatars in
    // place also empties this list.
    outer.fragment.currentAvatars = list;
    outer.fragment.updateAvatars(outer.fragment.currentAvatars);
    outer.fragment.initialAvatarView.postDelayed(new DelayedRefreshRunnable(this), 1000L);
  }
}
