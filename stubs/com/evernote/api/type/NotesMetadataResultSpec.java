/*
 * Stand-in for the remote note service's note metadata result spec (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

public class NotesMetadataResultSpec {
    private Integer maxNotes;

    public NotesMetadataResultSpec() {
    }

    public int getMaxNotes() {
        return maxNotes == null ? 0 : maxNotes;
    }

    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
    }

    public boolean hasMaxNotes() {
        return maxNotes != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("NotesMetadataResultSpec(");
        if (maxNotes != null) {
            out.append(" maxNotes:").append(maxNotes);
        }
        return out.append(")").toString();
    }
}
