/*
 * Reports only whether a batch save finished or failed, with no details.
 */
package com.evernote.sdk.executor;

public abstract interface BatchListener
{
  public abstract void onSaved();
  
  public abstract void onError();
}
