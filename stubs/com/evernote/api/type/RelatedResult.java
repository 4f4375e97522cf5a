// Stands in for the remote note service's related-notes answer.
package com.evernote.api.type;

import java.util.ArrayList;
import java.util.List;

public class RelatedResult {

    private List<Note> notes;

    public List<Note> getNotes() {
        return notes;
    }

    public boolean hasNotes() {
        return notes != null;
    }

    public void addNote(Note note) {
        if (notes == null) {
            notes = new ArrayList<Note>();
        }
        notes.add(note);
    }
}
