package com.evernote.sdk.executor;

/**
 * Outcome of a single save: the new encounter id, not saved, or error.
 */
public abstract interface SaveListener
{
  public abstract void onNotSaved();
  
  public abstract void onSaved(long encounterId);
  
  public abstract void onError();
}
