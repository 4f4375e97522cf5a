package com.evernote.hello.ui;

import android.view.View;

import com.evernote.hello.PeopleActivity;

/**
* Click handler of the notification bar.
*/
final class ActionBarNavigationListener implements View.OnClickListener {
  final ActionBarFragment fragment;

  ActionBarNavigationListener(ActionBarFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {

    // Reset the connect state of the host activity
    if (this.fragment.activity instanceof PeopleActivity) {
      PeopleActivity activity = (PeopleActivity) this.fragment.activity;
      activity.clearPinListener();
      activity.cancelTimeout();
      activity.resetConnect();
    }
  }
}
