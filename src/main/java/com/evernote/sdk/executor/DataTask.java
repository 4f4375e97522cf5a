/*
 * Base for cancellable background loads: run passes the constructor's input to the subclass's
 * loadData and reports the outcome to every registered DataListener. Listeners live in a
 * synchronized set and are iterated over a snapshot array, so a callback that changes the set does
 * not disturb the loop. cancel fires onCancel at once on the caller's thread and stops onSuccess
 * for a load still in progress. The listener set is emptied when run ends, so listeners must be
 * added before run.
 */
package com.evernote.sdk.executor;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DataTask
  implements Task
{
  private final Object data;
  private long createdAt;
  private boolean cancelled = false;
  private boolean running = false;
  private Set listeners = Collections.synchronizedSet(new HashSet());
  
  public DataTask(Object data)
  {
    this.data = data;
    this.createdAt = System.currentTimeMillis();
  }
  
  protected abstract Object loadData(Object data);
  
  @Override
  public final long getCreatedAt()
  {
    return this.createdAt;
  }
  
  /**
   * The synchronized read pairs with the synchronized cancel, so the worker thread sees a cancel
   * made from another thread.
   */
  private synchronized boolean isCancelled()
  {
    return this.cancelled;
  }
  
  @Override
  public final synchronized void cancel()
  {
    this.cancelled = true;
    this.running = false;
    notifyCancelled();
  }
  
  @Override
  public final void run()
  {
    try
    {
      this.running = true;
      notifyStarted();
      Object result = loadData(this.data);
      // If cancel came at any point before this check, the result is dropped and listeners will
      // have seen only onCancel.
      if (!isCancelled()) {
        notifySuccess(result);
      }
    }
    catch (Throwable e)
    {
      Log.e("DataTask", "-- failed: " + e.getMessage());
      notifyFailure();
    }
    finally
    {
      this.running = false;
      // Clearing drops every listener after one run, so a second run would notify no one.
      this.listeners.clear();
    }
  }
  
  public final void addListener(DataListener listener)
  {
    this.listeners.add(listener);
  }
  
  private void notifyStarted()
  {
    Iterator iterator = Arrays.asList(this.listeners.toArray()).iterator();
    while (iterator.hasNext())
    {
      Object listener = iterator.next();
    }
  }
  
  private void notifySuccess(Object result)
  {
    Iterator iterator = Arrays.asList(this.listeners.toArray()).iterator();
    while (iterator.hasNext())
    {
      DataListener listener = (DataListener)iterator.next();
      listener.onSuccess(result);
    }
  }
  
  private void notifyCancelled()
  {
    
    Iterator iterator = Arrays.asList(this.listeners.toArray()).iterator();
    while (iterator.hasNext())
    {
      DataListener listener = (DataListener)iterator.next();
      
      listener.onCancel();
    }
  }
  
  private void notifyFailure()
  {
    
    Iterator iterator = Arrays.asList(this.listeners.toArray()).iterator();
    while (iterator.hasNext())
    {
      DataListener listener = (DataListener)iterator.next();
      
      listener.onFailure();
    }
  }
}
