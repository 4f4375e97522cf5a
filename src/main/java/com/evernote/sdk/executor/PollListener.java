package com.evernote.sdk.executor;

/**
 * Callback fired once per poll, carrying no arguments.
 */
public abstract interface PollListener
{
  public abstract void onPoll();
}
