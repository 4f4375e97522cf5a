package com.evernote.sdk.executor;

/**
 * Runnable that exposes a creation timestamp and accepts a cancel request.
 */
public abstract interface Task
  extends Runnable
{
  public abstract long getCreatedAt();
  
  public abstract void cancel();
}
