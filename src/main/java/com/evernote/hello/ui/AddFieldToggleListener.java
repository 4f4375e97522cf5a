/*
 * Shared click handler for the add-field label and its triangle; each click flips the chooser
 * panel.
 */
package com.evernote.hello.ui;

import android.view.View;

/**
* Toggles the visibility of the add field chooser.
*/
final class AddFieldToggleListener implements View.OnClickListener {
  final AddFieldChooser chooser;

  AddFieldToggleListener(AddFieldChooser chooser) {
    this.chooser = chooser;
  }

  @Override
  public final void onClick(View v) {
    // Anything but GONE, INVISIBLE included, counts as shown, so the click hides it.
    boolean show = (this.chooser.chooserView.getVisibility() == View.GONE);
    this.chooser.chooserView.setVisibility(show ? View.VISIBLE : View.GONE);
  }
}
