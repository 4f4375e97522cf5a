/*
 * Mutable model for one list row: note id, title, label, tags, selection and expansion flags, a
 * view mode, a source URL and a summary of linked notes. The constructor fixes the sort order. Two
 * setters also derive fields: setTags keeps hasTags in step with the list, and setNotes fills
 * firstName and count.
 */
package com.evernote.sdk.ui.helper;

import com.evernote.hello.contact.NoteRef;

import java.util.List;

/**
 * A list item.
 */
public final class NoteListItem {

    private long noteId;

    private String title;
    
    private String label;

    /**
     * There is no setter, so this keeps the value given to the constructor.
     */
    private int sortOrder = -1;

    private List tags;

    /**
     * Maintained only by setTags, and true only for a non-null, non-empty list.
     */
    private boolean hasTags;

    private boolean selected = false;

    /**
     * Starts at 1 until setViewMode changes it.
     */
    private int viewMode = 1;

    private boolean expanded = false;

    private String sourceUrl;

    private String firstName;

    private int count = 0;

    public NoteListItem(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final long getNoteId() {
        return noteId;
    }

    public final void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final List getTags() {
        return tags;
    }

    public final void setTags(List tags) {
        this.tags = tags;
        this.hasTags = (this.tags != null) && (this.tags.size() > 0);
    }


    public final boolean getSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** 
     * Sets the view mode of the item. 
     * 
     * @param mode select mode
     * */
    public final void setViewMode(int mode) {
        this.viewMode = mode;
    }

    public final int getViewMode() {
        return this.viewMode;
    }

    public final boolean getExpanded() {
        return expanded;
    }
    
    public final void setExpanded(boolean value) {
        expanded = value;
    }

    /** 
     * Returns the source url 
     * 
     * @return url
     * */
    public final String getSourceUrl() {
        return this.sourceUrl;
    }

    /** 
     * Sets the source url 
     * 
     * @param sourceUrl source url
     * */
    public final void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setNotes(List notes) {
        if ((notes != null) && (!notes.isEmpty())) {
            // Only the first note supplies the name, and that element must be a NoteRef. For three
            // notes, firstName comes from the first note and count is 3. A null or empty list
            // gives null and 0.
            NoteRef noteRef = (NoteRef) notes.get(0);
            this.firstName = noteRef.getName();
            this.count = notes.size();
        } else {
            this.firstName = null;
            this.count = 0;
        }
    }
}
