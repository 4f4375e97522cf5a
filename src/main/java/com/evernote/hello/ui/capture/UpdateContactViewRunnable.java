package com.evernote.hello.ui.capture;

import android.view.View;

class UpdateContactViewRunnable implements Runnable {

    final LoadContactRunnable loadContactRunnable;

    UpdateContactViewRunnable(LoadContactRunnable loadContactRunnable) {
        this.loadContactRunnable = loadContactRunnable;
    }

    @Override
    public void run() {
        // When the m() check is true, no views are touched and onContactLoadFinished is not
        // called.
        if (loadContactRunnable.fragment.m()) {
            return;
        }

        // A null or empty result still hides the progress bar and reports completion.
        if (loadContactRunnable.fragment.contactResult != null && !loadContactRunnable.fragment.contactResult.isEmpty()) {
            loadContactRunnable.fragment.applyContactInfo(loadContactRunnable.fragment.contactResult);
        }
        loadContactRunnable.fragment.progressBar.setVisibility(View.GONE);
        loadContactRunnable.fragment.onContactLoadFinished();
    }
}
