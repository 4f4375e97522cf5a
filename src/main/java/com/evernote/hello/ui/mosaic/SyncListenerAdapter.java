/*
 * Turns both save callbacks, finished and saved with an id, into one notifyDataReady call on the
 * task's presenter; the saved id is ignored.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.sdk.util.EncounterListener;

/**
 * Simple EncounterListener, straight to notify
 */
final class SyncListenerAdapter implements EncounterListener {

    final ContactSyncTask task;

    SyncListenerAdapter(ContactSyncTask tasky) {
        task = tasky;
    }

    @Override
    final public void onDone() {
        task.fragment.notifyDataReady();
    }

    @Override
    final public void onSaved(long l) {
        task.fragment.notifyDataReady();
    }

}
