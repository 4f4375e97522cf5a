/*
 * Checked failure of geocoding whose message carries its numeric code, such as 100 or 102.
 */
package com.evernote.hello.location;

public final class GeocodeException extends Exception {
  private int code;

  public final String getMessage() {
    return message;
  }

  private String message;

  public GeocodeException(int code) {
    this.code = code;
    this.message = "Geocode error code " + code;
  }
}
