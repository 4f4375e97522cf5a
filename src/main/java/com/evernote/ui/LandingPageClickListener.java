/*
 * Routes landing page button clicks by view id to the fragment. Register fetches registration URLs
 * and login navigates to the login screen, each only when checkNetwork passes. Retry hides the
 * lower layout, starts the spinner and restarts bootstrap.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class LandingPageClickListener implements View.OnClickListener {
  final LandingPageFragment fragment;

  LandingPageClickListener(final LandingPageFragment landingPageFragment) {
    fragment = landingPageFragment;
  }

  @Override
  public final void onClick(View view) {
    final int viewId = view.getId();
    // Clicks are ignored while the fragment has no loginActivity.
    if (fragment.loginActivity != null) {
      switch (viewId) {
      case R.id.register_button:
        if (fragment.checkNetwork()) {
          fragment.fetchRegistrationUrls();
        }
        break;

      case R.id.login_button:
        if (fragment.checkNetwork()) {
          fragment.loginActivity.navigateTo(LoginActivity.loginTag);
        }
        break;

      case R.id.retry_button:
        if (fragment.loginActivity != null) {
          fragment.lowerLayout.setVisibility(View.INVISIBLE);
          fragment.startSpinner();
          fragment.loginActivity.startBootstrap();
        }
        break;
      }
    }
  }
}
