/*
 * Receives the guid string of a chosen related note.
 */
package com.evernote.hello.ui.adapters;

public interface NoteSelectionListener {
    void onNoteGuidSelected(String guid);
}
