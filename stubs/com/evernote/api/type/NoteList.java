/*
 * Stand-in for the remote note service's note search result (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike the client library's own type, this list has no equals, hashCode or wire read and write,
 * so two lists are equal only when they are the same object.
 */
public class NoteList {
    private Integer startIndex;
    private Integer total;
    private List<Note> notes;

    public NoteList() {
    }

    public int getStartIndex() {
        return startIndex == null ? 0 : startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public boolean hasStartIndex() {
        return startIndex != null;
    }

    public int getTotal() {
        return total == null ? 0 : total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean hasTotal() {
        return total != null;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public boolean hasNotes() {
        return notes != null;
    }

    public int getNotesSize() {
        return notes == null ? 0 : notes.size();
    }

    public Iterator<Note> getNotesIterator() {
        return notes == null ? null : notes.iterator();
    }

    public void addNote(Note elem) {
        if (notes == null) {
            notes = new ArrayList<Note>();
        }
        notes.add(elem);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("NoteList(");
        if (startIndex != null) {
            out.append(" startIndex:").append(startIndex);
        }
        if (total != null) {
            out.append(" total:").append(total);
        }
        if (notes != null) {
            out.append(" notes:").append(notes);
        }
        return out.append(")").toString();
    }
}
