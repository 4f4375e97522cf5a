package com.evernote.sdk.executor;

/**
 * Told of a load's result, its failure or its cancellation.
 */
public abstract interface DataListener
{
  public abstract void onFailure();
  
  public abstract void onSuccess(Object result);
  
  public abstract void onCancel();
}
