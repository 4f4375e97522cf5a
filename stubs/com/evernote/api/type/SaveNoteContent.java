// Stands in for the remote note service's e-mail request: recipients, cc recipients, message and the note sent.
package com.evernote.api.type;

import java.util.List;

public class SaveNoteContent {

    private List notes;
    private List resources;
    private String guid;
    private Note note;

    public List getNotes() {
        return notes;
    }

    public void setNotes(List notes) {
        this.notes = notes;
    }

    public List getResources() {
        return resources;
    }

    public void setResources(List resources) {
        this.resources = resources;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}
