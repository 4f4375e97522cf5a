/*
 * Carries a caller-supplied message, returned by getMessage in place of the superclass message.
 */
package com.evernote.sdk.update;

public final class UnzipException extends Exception
{
  private String message;
  public UnzipException(String message) 
  {
    super();
    this.message = message;
  }

  @Override
  public String getMessage() 
  {
    return message;
  }
}
