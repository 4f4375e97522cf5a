/*
 * Thread pool with 10 core and 15 maximum threads, keeping idle extra threads for 30 units of the
 * given TimeUnit. Before each task starts, its worker waits on the resumed condition for as long
 * as paused is true.
 */
package com.evernote.sdk.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class PausableExecutor
  extends ThreadPoolExecutor
{
  private boolean paused = false;
  private ReentrantLock lock = new ReentrantLock();
  private Condition resumed;
  
  public PausableExecutor(TimeUnit unit, BlockingQueue queue)
  {
    super(10, 15, 30L, unit, queue);
    this.resumed = this.lock.newCondition();
  }
  
  @Override
  protected final void beforeExecute(Thread t, Runnable r)
  {
    super.beforeExecute(t, r);
    this.lock.lock();
    try
    {
      while (this.paused) {
        this.resumed.await();
      }
    }
    catch (InterruptedException ie)
    {
      // An interrupt during the wait restores the worker's interrupt flag, and the task then runs
      // instead of waiting any longer.
      t.interrupt();
    }
    finally
    {
      this.lock.unlock();
    }
  }
}
