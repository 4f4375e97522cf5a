/*
 * Call outcome holder; status zero means success, alongside data and error.
 */
package com.evernote.sdk;

public final class Result {
  int status;
  public Object data;
  public Object error;

  public final boolean isOk() {
    return status == 0;
  }
}
