/*
 * Shows the stored message as a long toast when run, so the toast can be posted as a task to a
 * thread that has a looper.
 */
package com.evernote.market;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable
{
  final Context context;
  final String message;

  ToastRunnable(Context context, String message)
  {
    this.context = context;
    this.message = message;
  }

  @Override
  public final void run()
  {
    Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
  }
}
