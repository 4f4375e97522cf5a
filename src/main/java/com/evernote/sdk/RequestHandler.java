package com.evernote.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Forwards messages received on its looper to the owner
final class RequestHandler extends Handler {
  final ContactSyncHandler owner;
 
  RequestHandler(ContactSyncHandler owner, Looper looper) {
    super(looper);
    this.owner = owner;
  }
  
  @Override
  public final void handleMessage(Message message) {
    // Runs on the looper's thread, so the owner processes messages on that thread.
    owner.dispatchMessage(message);
  }
}
