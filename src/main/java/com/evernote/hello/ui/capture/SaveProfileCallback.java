/*
 * Listens for the result of the profile save started by SaveProfileRunnable. onSaved leaves modify
 * steps, records that the first launch after login is done, pops the profile steps off the back
 * stack and adds the mosaic fragment. onDone posts ShowSaveProfileErrorRunnable to the UI thread.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.R;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.EncounterListener;

final class SaveProfileCallback implements EncounterListener {
   final SaveProfileRunnable saveTask;

   SaveProfileCallback(SaveProfileRunnable task) {
      this.saveTask = task;
   }

   @Override
   public void onSaved(long encounterId) {
      // We're done here, leave the modify steps
      SettingsStore.setModifySteps(this.saveTask.stepTwo.activity, false);
      SettingsStore.markFirstLaunchAfterLoginDone(PeopleApp.getAppContext());
      // Both flags must be set before onBackPressed, so that a single back press pops every
      // profile step.
      PeopleActivity.setKeepBackStack(true);
      PeopleActivity.setPopAllOnBack(true);
      this.saveTask.stepTwo.activity.onBackPressed();
      // Popping all is for leaving the profile steps only, not for every later back press.
      PeopleActivity.setPopAllOnBack(false);
      // Make mosaic fragment visible
      MosaicOwnerFragment mosaic = new MosaicOwnerFragment();
      // The mosaic is added, not replaced, and goes on the back stack under the mosaic tag.
      this.saveTask.stepTwo.getFragmentManager().beginTransaction().add(R.id.fragment_container, mosaic, PeopleActivity.mosaicFragmentTag).addToBackStack(PeopleActivity.mosaicFragmentTag).commit();
   }

   @Override
   public void onDone() {
      this.saveTask.stepTwo.activity.runOnUiThread(new ShowSaveProfileErrorRunnable(this));
   }
}
