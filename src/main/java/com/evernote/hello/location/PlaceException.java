/*
 * Checked failure of a place lookup. The constructor turns the code into a localized message at
 * once, so it needs a non-null Context.
 */
package com.evernote.hello.location;

import android.content.Context;

import com.evernote.hello.R;

public final class PlaceException extends Exception {
  private int code;

  public final int getCode() {
    return code;
  }

  public final String getMessage() {
    return message;
  }

  private String message;

  public PlaceException(Context context, int code) {
    this.code = code;
    message = buildMessage(context);
  }

  private String buildMessage(Context context) {
    String res;
    // Codes 100, 101 and 102 each have their own string; every other code falls back to the
    // generic message.
    switch(code) {
      case 100:
        res = context.getString(R.string.limit_exception);
        break;
      case 101:
        res = context.getString(R.string.wrong_place_provider);
        break;
      case 102:
        res = context.getString(R.string.bad_responce);
        break;
      default:
        res = context.getString(R.string.unknown_exception);
        break;
    }
    return res;
  }

}
