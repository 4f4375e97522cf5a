/*
 * Handler holding a capture fragment. handleMessage does nothing, so sent messages are dropped,
 * while posted Runnables still run.
 */
package com.evernote.hello.ui.capture;

import android.os.Handler;
import android.os.Message;

// Handler that ignores every message
final class NoOpHandler extends Handler {
   final CaptureRelatedEncounterFragment fragment;
   NoOpHandler(CaptureRelatedEncounterFragment fragment) {
      this.fragment = fragment;
   }
   public final void handleMessage(Message msg) {
   }
}
