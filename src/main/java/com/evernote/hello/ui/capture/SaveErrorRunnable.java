/*
 * Runs on the UI thread when the new-capture save callback's onDone fires: stops action-bar
 * progress, rebuilds the action bar via setupActionBar, and shows a short save-error toast.
 */
package com.evernote.hello.ui.capture;

import android.widget.Toast;

import com.evernote.hello.R;

class SaveErrorRunnable implements Runnable {

    final NewCaptureSaveCallback callback;

    SaveErrorRunnable(NewCaptureSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.getActionBar().hideProgress();
        callback.fragment.setupActionBar();

        Toast.makeText(callback.fragment.activity, R.string.capture_save_error, Toast.LENGTH_SHORT).show();
    }
}
