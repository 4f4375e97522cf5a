/*
 * Calls register on the registration fragment when the view with id register is clicked; clicks on
 * any other view are ignored.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class RegistrationClickListener implements View.OnClickListener {
  final RegistrationFragment fragment;

  RegistrationClickListener(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void onClick(final View view) {
    switch (view.getId()) {
    case R.id.register:
      fragment.register();
      break;
    }
  }
}
