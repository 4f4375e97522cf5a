package com.evernote.hello.ui.encounter;

/**
 * Runs one second after loaded avatars are applied and clears the avatar.
 */
final class DelayedRefreshRunnable
  implements Runnable
{
  final ContactLoadedRunnable outer;

  DelayedRefreshRunnable(ContactLoadedRunnable paramContactLoadedRunnable)
  {
    outer = paramContactLoadedRunnable;
  }
  
  @Override
  public final void run()
  {
    outer.outer.fragment.clearAvatar();
  }
}
