/*
 * Posted to the UI thread when the save listener reports done, this hides the fragment's progress
 * indicator.
 */
package com.evernote.hello.ui.encounter;

final class OnSaveCompleteRunnable
  implements Runnable
{
  final SaveCallbackHandler outer;

  OnSaveCompleteRunnable(SaveCallbackHandler saveCallbackHandler)
  {
    outer = saveCallbackHandler;
  }
  
  @Override
  public final void run()
  {
    outer.outer.fragment.hideProgress();
  }
}
