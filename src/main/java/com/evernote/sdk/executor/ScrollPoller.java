/*
 * Background loop that, every 3 seconds until stopped, picks a random position among the
 * ListView's visible items. It posts that position to the Handler as a message whose what is 1004
 * and whose arg1 is the position.
 */
package com.evernote.sdk.executor;

import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import java.util.Random;

public class ScrollPoller
  implements Runnable
{
  private static final String TAG = ScrollPoller.class.getSimpleName();
  private final Handler handler;
  private final int messageWhat;
  private ListView listView;
  private Random random;
  private boolean stopped;
  
  public ScrollPoller(ListView listView, Handler handler)
  {
    this.listView = listView;
    this.handler = handler;
    this.messageWhat = 1004;
    this.random = new Random(System.currentTimeMillis());
    this.stopped = false;
  }
  
  @Override
  public void run()
  {
    while (!this.stopped)
    {
      try
      {
        Thread.sleep(3000L);
      }
      catch (InterruptedException e)
      {
        // Interruption is the only way stopped becomes true; the current pass still finishes, but
        // sendPosition then skips posting.
        this.stopped = true;
      }
      int first = this.listView.getFirstVisiblePosition();
      int last = this.listView.getLastVisiblePosition();
      // A negative position means there is no valid visible range, so nothing is sent on this
      // pass.
      if ((first >= 0) && (last >= 0)) {
        try
        {
          int range = last - first + 1;
          // For example, first 4 and last 9 give a range of 6, so next falls between 4 and 9
          // inclusive.
          int next = this.random.nextInt(range) + first;
          sendPosition(next);
        }
        catch (Exception e)
        {
          Log.e(TAG, "first: " + first + " last: " + last, e);
        }
      }
    }
    // The view reference is dropped when the loop ends, so the finished runnable no longer holds
    // it.
    this.listView = null;
  }
  
  private void sendPosition(int position)
  {
    if ((!this.stopped) && (this.handler != null)) {
      this.handler.obtainMessage(this.messageWhat, position, 0).sendToTarget();
    }
  }
}
