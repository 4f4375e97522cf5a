/*
 * Posted by LoadContactRunnable to the UI thread to show the merged search result and advance the
 * form.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

class UpdateContactViewRunnable implements Runnable {

    final LoadContactRunnable loadContactRunnable;

    UpdateContactViewRunnable(LoadContactRunnable loadContactRunnable) {
        this.loadContactRunnable = loadContactRunnable;
    }

    @Override
    public void run() {
        // While the fragment is being removed, no views are touched and step 2 is not shown.
        if (loadContactRunnable.fragment.isRemoving()) {
            return;
        }

        // Contact info is applied only when a merged result exists and has addresses; otherwise
        // the form keeps its current values.
        if (loadContactRunnable.fragment.contactResult != null && !loadContactRunnable.fragment.contactResult.hasNoAddresses()) {
            loadContactRunnable.fragment.applyContactInfo(loadContactRunnable.fragment.contactResult);
        }
        // Progress is hidden and step 2 shown either way, so an empty or timed-out search still
        // moves the form on.
        loadContactRunnable.fragment.progressBar.setVisibility(View.GONE);
        loadContactRunnable.fragment.setStep(2);
    }
}
