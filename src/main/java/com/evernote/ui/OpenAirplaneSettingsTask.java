/*
 * Runnable that opens the system airplane mode settings screen, launched through the landing page
 * fragment's startActivity.
 */
package com.evernote.ui;

import android.content.Intent;
import android.provider.Settings;

final class OpenAirplaneSettingsTask implements Runnable {
  final LandingPageFragment fragment;

  OpenAirplaneSettingsTask(final LandingPageFragment landingPageFragment) {
    fragment = landingPageFragment;
  }

  @Override
  public final void run() {
    final Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    fragment.startActivity(intent);
  }
}
