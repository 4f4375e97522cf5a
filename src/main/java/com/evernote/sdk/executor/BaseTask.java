/*
 * Base for tasks that stamp their creation time when built and route anything thrown by execute,
 * checked or unchecked, to the subclass's onError instead of letting it leave run.
 */
package com.evernote.sdk.executor;

import java.io.IOException;

public abstract class BaseTask
  implements Task
{
  private long createdAt;
  
  public BaseTask()
  {
    this.createdAt = System.currentTimeMillis();
  }
  
  @Override
  public void run()
  {
    try
    {
      execute();
    }
    catch (Throwable t)
    {
      onError(t);
    }
  }
  
  protected abstract void onError(Throwable t);
  
  protected abstract void execute()
    throws IOException;
  
  @Override
  public final long getCreatedAt()
  {
    return this.createdAt;
  }
}
