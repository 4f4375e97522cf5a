/*
 * Runs on the UI thread after an empty contact load and only refreshes the owning fragment's
 * views, reached through the callback.
 */
package com.evernote.hello.ui.encounter;

final class ContactLoadFailedRunnable
  implements Runnable
{
  final ContactLoadCallback outer;

  ContactLoadFailedRunnable(ContactLoadCallback contactLoadCallback)
  {
    outer = contactLoadCallback;
  }
  
  @Override
  public final void run()
  {
    outer.fragment.refreshViews();
  }
}
