/*
 * Posted to the UI thread after a contact save reports its id, this starts the fragment's refresh
 * through the handler's outer references.
 */
package com.evernote.hello.ui.encounter;

final class OnRefreshRunnable
  implements Runnable
{
  final SaveCallbackHandler outer;

  OnRefreshRunnable(SaveCallbackHandler saveCallbackHandler)
  {
    outer = saveCallbackHandler;
  }
  
  @Override
  public final void run()
  {
    outer.outer.fragment.beginRefresh();
  }
}
