/*
 * Tracks the fragment shown in the container after each back stack change and stores it in the
 * activity's fragment field. When the container is empty, the task is moved to the back, the
 * result is set to cancelled and the activity finishes.
 */
package com.evernote.ui;

import com.evernote.hello.R;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

final class LoginBackStackListener implements FragmentManager.OnBackStackChangedListener {
  final LoginActivity activity;

  LoginBackStackListener(final LoginActivity loginActivity) {
    activity = loginActivity;
  }

  @Override
  public final void onBackStackChanged() {
    final FragmentManager fragmentManager = activity.getSupportFragmentManager();

    activity.fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.container);

    new StringBuilder("got a fragment: ").append((activity.fragment == null ? "null" : activity.fragment.getTag())).toString();

    if (activity.fragment == null) {
      activity.moveTaskToBack(true);
      activity.setResult(Activity.RESULT_CANCELED);
      activity.finish();
    }
  }
}
