package com.evernote.hello.app;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's screens that a stored note changed, by a broadcast carrying the note's guid
 * (null for a note not yet synced).
 */
public final class NoteChangeNotifier {

    public static final String ACTION_NOTE_CHANGED = "com.evernote.hello.action.NOTE_CHANGED";
    public static final String EXTRA_NOTE_GUID = "note_guid";

    private NoteChangeNotifier() {
    }

    public static void notifyNoteChanged(String noteGuid, Context context) {
        Intent intent = new Intent(ACTION_NOTE_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_NOTE_GUID, noteGuid);
        context.sendBroadcast(intent);
    }
}
