// Stands in for the remote note service's related-notes query: the note to relate to and a filter on the answers.
package com.evernote.api.type;

public class RelatedQuery {

    private String noteGuid;
    private NoteFilter filter;

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public NoteFilter getFilter() {
        return filter;
    }

    public void setFilter(NoteFilter filter) {
        this.filter = filter;
    }
}
