/*
 * Posted one second after loaded avatars are shown, this clears the fragment's avatar, reaching
 * the fragment through two outer references.
 */
package com.evernote.hello.ui.encounter;

final class DelayedRefreshRunnable
  implements Runnable
{
  final ContactLoadedRunnable outer;

  DelayedRefreshRunnable(ContactLoadedRunnable contactLoadedRunnable)
  {
    outer = contactLoadedRunnable;
  }
  
  @Override
  public final void run()
  {
    outer.outer.fragment.clearAvatar();
  }
}
