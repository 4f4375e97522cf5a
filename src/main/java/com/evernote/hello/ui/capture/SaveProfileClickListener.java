/*
 * Save-button handler for profile step two. It hides the keyboard, then either starts the
 * background save or, when required fields are missing, shows an alert whose single OK button only
 * dismisses it.
 */
package com.evernote.hello.ui.capture;

import android.app.AlertDialog;
import android.view.View;

import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.AppUtils;

final class SaveProfileClickListener implements View.OnClickListener {
   final CreateProfileStepTwo stepTwo;

   SaveProfileClickListener(CreateProfileStepTwo owner) {
      this.stepTwo = owner;
   }

   public final void onClick(View view) {
      AppUtils.hideKeyboard(this.stepTwo.activity, this.stepTwo.firstNameInput);
      if (this.stepTwo.hasRequiredFields()) {
         // The filled flag is set before the save runs, and it stays set if the save later fails.
         SettingsStore.setProfileFilled(this.stepTwo.activity, true);
         this.stepTwo.saveProfileInBackground();
      } else {
         AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.stepTwo.activity);
         alertDialog.setMessage(R.string.create_profile_not_filled_text).setPositiveButton(
               R.string.ok, null).create().show();
      }
   }
}
