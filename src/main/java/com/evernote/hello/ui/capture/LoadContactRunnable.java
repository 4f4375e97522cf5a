/*
 * Gathers the contacts found by the fragment's search task, merges them into one profile, and
 * posts UpdateContactViewRunnable to the UI thread to show the merged result.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.ProfileTasks;

class LoadContactRunnable implements Runnable {

    final CaptureNewFragment fragment;

    LoadContactRunnable(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Waits with 3000 as the timeout; the raw list stays in pendingContacts because the save
        // callback later attaches each contact to the new encounter.
        fragment.pendingContacts = fragment.contactSearchTask.collectWithTimeout(3000L);
        fragment.contactResult = ProfileTasks.mergeProfiles(fragment.pendingContacts);
        if (fragment.activity != null) {
            fragment.activity.runOnUiThread(new UpdateContactViewRunnable(this));
        }
    }
}
