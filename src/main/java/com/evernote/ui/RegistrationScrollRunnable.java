/*
 * Scrolls the registration scroll view to y equal to the field's top minus 20; for example, a
 * field whose top is 300 scrolls to 280.
 */
package com.evernote.ui;

import android.view.View;

final class RegistrationScrollRunnable implements Runnable {
  final RegistrationFocusListener parent;
  final View view;

  RegistrationScrollRunnable(final RegistrationFocusListener registrationFocusListener,
                        final View theView) {
    parent = registrationFocusListener;
    view = theView;
  }

  @Override
  public final void run() {
    parent.fragment.scrollView.scrollTo(0, view.getTop() - 20);
  }
}
