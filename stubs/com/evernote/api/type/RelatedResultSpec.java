// Stands in for the remote note service's related-notes result spec: how many notes to answer with.
package com.evernote.api.type;

public class RelatedResultSpec {

    private int maxNotes;

    public int getMaxNotes() {
        return maxNotes;
    }

    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
    }
}
