/*
 * Posted by ActionBarFragment.onPinFound to the UI thread; pushes a newly found PIN into the
 * notification bar with index 0 and false.
 */
package com.evernote.hello.ui;

import com.evernote.hello.ui.capture.connect.ConnectPin;

final class ConnectRunnable implements Runnable {
  final ActionBarFragment fragment;
  final ConnectPin info;

  ConnectRunnable(ActionBarFragment fragment, ConnectPin info) {
    this.fragment = fragment;
    this.info = info;
  }

  @Override
  public final void run() {
    this.fragment.connectController.update(this.info, 0, false);
  }
}
