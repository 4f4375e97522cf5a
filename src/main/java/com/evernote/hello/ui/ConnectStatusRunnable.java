/*
 * Posted by ActionBarFragment.onCaptureResult to the UI thread, it hands the PIN, index and flag
 * to the notification bar's update; the call shown posts it only when includeHello is true.
 */
package com.evernote.hello.ui;

import com.evernote.hello.ui.capture.connect.ConnectPin;

final class ConnectStatusRunnable implements Runnable {
  final ActionBarFragment fragment;
  final ConnectPin info;
  final int index;
  final boolean enabled;

  ConnectStatusRunnable(ActionBarFragment fragment, ConnectPin info, int index, boolean enabled) {
    this.fragment = fragment;
    this.info = info;
    this.index = index;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    this.fragment.connectController.update(this.info, this.index, this.enabled);
  }
}
