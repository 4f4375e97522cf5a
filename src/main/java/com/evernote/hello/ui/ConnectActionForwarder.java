package com.evernote.hello.ui;

import com.evernote.hello.ui.capture.connect.ConnectPin;
import com.evernote.hello.ui.capture.connect.JoinRequestListener;

/**
* Forwards join clicks from the notification bar to the fragment.
*/
final class ConnectActionForwarder implements JoinRequestListener {
  final ActionBarFragment fragment;

  ConnectActionForwarder(ActionBarFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Opens the connect page for the clicked PIN through showConnectFragment.
   */
  @Override
  public final void onClick(ConnectPin info) {
    fragment.showConnectFragment(info);
  }
}
