package com.evernote.hello.ui.capture;

/**
 * Handles calls from the fragment.
 */
public interface CaptureCallback {

  /**
   * Called when capture has taken place (new or old contact).
   */
  void onCapture();

}
