/*
 * Stand-in for the remote note service's sync chunk (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Carries one chunk of sync changes: the current time, chunk high update sequence number and
 * update count are nullable boxes whose getters give 0 when unset, and the rest are lists of
 * changed notes, notebooks, tags, saved searches, resources and linked notebooks, plus lists of
 * strings for expunged notes, notebooks, tags, searches and linked notebooks. Each list stays null
 * until it is set or its first addTo call creates an ArrayList. For a null list the size methods
 * give 0 and the iterator methods give null. The getters hand back the held list itself, and
 * toString names only the fields that are set.
 */
public class SyncChunk {
    private Long currentTime;
    private Integer chunkHighUSN;
    private Integer updateCount;
    private List<Note> notes;
    private List<Notebook> notebooks;
    private List<Tag> tags;
    private List<SavedSearch> searches;
    private List<Resource> resources;
    private List<String> expungedNotes;
    private List<String> expungedNotebooks;
    private List<String> expungedTags;
    private List<String> expungedSearches;
    private List<LinkedNotebook> linkedNotebooks;
    private List<String> expungedLinkedNotebooks;

    public SyncChunk() {
    }

    public long getCurrentTime() {
        return currentTime == null ? 0 : currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public boolean hasCurrentTime() {
        return currentTime != null;
    }

    public int getChunkHighUSN() {
        return chunkHighUSN == null ? 0 : chunkHighUSN;
    }

    public void setChunkHighUSN(int chunkHighUSN) {
        this.chunkHighUSN = chunkHighUSN;
    }

    public boolean hasChunkHighUSN() {
        return chunkHighUSN != null;
    }

    public int getUpdateCount() {
        return updateCount == null ? 0 : updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public boolean hasUpdateCount() {
        return updateCount != null;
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

    public List<Notebook> getNotebooks() {
        return notebooks;
    }

    public void setNotebooks(List<Notebook> notebooks) {
        this.notebooks = notebooks;
    }

    public boolean hasNotebooks() {
        return notebooks != null;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public boolean hasTags() {
        return tags != null;
    }

    public List<SavedSearch> getSearches() {
        return searches;
    }

    public void setSearches(List<SavedSearch> searches) {
        this.searches = searches;
    }

    public boolean hasSearches() {
        return searches != null;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public boolean hasResources() {
        return resources != null;
    }

    public List<String> getExpungedNotes() {
        return expungedNotes;
    }

    public void setExpungedNotes(List<String> expungedNotes) {
        this.expungedNotes = expungedNotes;
    }

    public boolean hasExpungedNotes() {
        return expungedNotes != null;
    }

    public List<String> getExpungedNotebooks() {
        return expungedNotebooks;
    }

    public void setExpungedNotebooks(List<String> expungedNotebooks) {
        this.expungedNotebooks = expungedNotebooks;
    }

    public boolean hasExpungedNotebooks() {
        return expungedNotebooks != null;
    }

    public List<String> getExpungedTags() {
        return expungedTags;
    }

    public void setExpungedTags(List<String> expungedTags) {
        this.expungedTags = expungedTags;
    }

    public boolean hasExpungedTags() {
        return expungedTags != null;
    }

    public List<String> getExpungedSearches() {
        return expungedSearches;
    }

    public void setExpungedSearches(List<String> expungedSearches) {
        this.expungedSearches = expungedSearches;
    }

    public boolean hasExpungedSearches() {
        return expungedSearches != null;
    }

    public List<LinkedNotebook> getLinkedNotebooks() {
        return linkedNotebooks;
    }

    public void setLinkedNotebooks(List<LinkedNotebook> linkedNotebooks) {
        this.linkedNotebooks = linkedNotebooks;
    }

    public boolean hasLinkedNotebooks() {
        return linkedNotebooks != null;
    }

    public List<String> getExpungedLinkedNotebooks() {
        return expungedLinkedNotebooks;
    }

    public void setExpungedLinkedNotebooks(List<String> expungedLinkedNotebooks) {
        this.expungedLinkedNotebooks = expungedLinkedNotebooks;
    }

    public boolean hasExpungedLinkedNotebooks() {
        return expungedLinkedNotebooks != null;
    }

    public int getNotesSize() {
        return notes == null ? 0 : notes.size();
    }

    public Iterator<Note> getNotesIterator() {
        return notes == null ? null : notes.iterator();
    }

    public void addToNotes(Note elem) {
        if (notes == null) {
            notes = new ArrayList<Note>();
        }
        notes.add(elem);
    }

    public int getNotebooksSize() {
        return notebooks == null ? 0 : notebooks.size();
    }

    public Iterator<Notebook> getNotebooksIterator() {
        return notebooks == null ? null : notebooks.iterator();
    }

    public void addToNotebooks(Notebook elem) {
        if (notebooks == null) {
            notebooks = new ArrayList<Notebook>();
        }
        notebooks.add(elem);
    }

    public int getTagsSize() {
        return tags == null ? 0 : tags.size();
    }

    public Iterator<Tag> getTagsIterator() {
        return tags == null ? null : tags.iterator();
    }

    public void addToTags(Tag elem) {
        if (tags == null) {
            tags = new ArrayList<Tag>();
        }
        tags.add(elem);
    }

    public int getSearchesSize() {
        return searches == null ? 0 : searches.size();
    }

    public Iterator<SavedSearch> getSearchesIterator() {
        return searches == null ? null : searches.iterator();
    }

    public void addToSearches(SavedSearch elem) {
        if (searches == null) {
            searches = new ArrayList<SavedSearch>();
        }
        searches.add(elem);
    }

    public int getResourcesSize() {
        return resources == null ? 0 : resources.size();
    }

    public Iterator<Resource> getResourcesIterator() {
        return resources == null ? null : resources.iterator();
    }

    public void addToResources(Resource elem) {
        if (resources == null) {
            resources = new ArrayList<Resource>();
        }
        resources.add(elem);
    }

    public int getExpungedNotesSize() {
        return expungedNotes == null ? 0 : expungedNotes.size();
    }

    public Iterator<String> getExpungedNotesIterator() {
        return expungedNotes == null ? null : expungedNotes.iterator();
    }

    public void addToExpungedNotes(String elem) {
        if (expungedNotes == null) {
            expungedNotes = new ArrayList<String>();
        }
        expungedNotes.add(elem);
    }

    public int getExpungedNotebooksSize() {
        return expungedNotebooks == null ? 0 : expungedNotebooks.size();
    }

    public Iterator<String> getExpungedNotebooksIterator() {
        return expungedNotebooks == null ? null : expungedNotebooks.iterator();
    }

    public void addToExpungedNotebooks(String elem) {
        if (expungedNotebooks == null) {
            expungedNotebooks = new ArrayList<String>();
        }
        expungedNotebooks.add(elem);
    }

    public int getExpungedTagsSize() {
        return expungedTags == null ? 0 : expungedTags.size();
    }

    public Iterator<String> getExpungedTagsIterator() {
        return expungedTags == null ? null : expungedTags.iterator();
    }

    public void addToExpungedTags(String elem) {
        if (expungedTags == null) {
            expungedTags = new ArrayList<String>();
        }
        expungedTags.add(elem);
    }

    public int getExpungedSearchesSize() {
        return expungedSearches == null ? 0 : expungedSearches.size();
    }

    public Iterator<String> getExpungedSearchesIterator() {
        return expungedSearches == null ? null : expungedSearches.iterator();
    }

    public void addToExpungedSearches(String elem) {
        if (expungedSearches == null) {
            expungedSearches = new ArrayList<String>();
        }
        expungedSearches.add(elem);
    }

    public int getLinkedNotebooksSize() {
        return linkedNotebooks == null ? 0 : linkedNotebooks.size();
    }

    public Iterator<LinkedNotebook> getLinkedNotebooksIterator() {
        return linkedNotebooks == null ? null : linkedNotebooks.iterator();
    }

    public void addToLinkedNotebooks(LinkedNotebook elem) {
        if (linkedNotebooks == null) {
            linkedNotebooks = new ArrayList<LinkedNotebook>();
        }
        linkedNotebooks.add(elem);
    }

    public int getExpungedLinkedNotebooksSize() {
        return expungedLinkedNotebooks == null ? 0 : expungedLinkedNotebooks.size();
    }

    public Iterator<String> getExpungedLinkedNotebooksIterator() {
        return expungedLinkedNotebooks == null ? null : expungedLinkedNotebooks.iterator();
    }

    public void addToExpungedLinkedNotebooks(String elem) {
        if (expungedLinkedNotebooks == null) {
            expungedLinkedNotebooks = new ArrayList<String>();
        }
        expungedLinkedNotebooks.add(elem);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("SyncChunk(");
        if (currentTime != null) {
            out.append(" currentTime:").append(currentTime);
        }
        if (chunkHighUSN != null) {
            out.append(" chunkHighUSN:").append(chunkHighUSN);
        }
        if (updateCount != null) {
            out.append(" updateCount:").append(updateCount);
        }
        if (notes != null) {
            out.append(" notes:").append(notes);
        }
        if (notebooks != null) {
            out.append(" notebooks:").append(notebooks);
        }
        if (tags != null) {
            out.append(" tags:").append(tags);
        }
        if (searches != null) {
            out.append(" searches:").append(searches);
        }
        if (resources != null) {
            out.append(" resources:").append(resources);
        }
        if (expungedNotes != null) {
            out.append(" expungedNotes:").append(expungedNotes);
        }
        if (expungedNotebooks != null) {
            out.append(" expungedNotebooks:").append(expungedNotebooks);
        }
        if (expungedTags != null) {
            out.append(" expungedTags:").append(expungedTags);
        }
        if (expungedSearches != null) {
            out.append(" expungedSearches:").append(expungedSearches);
        }
        if (linkedNotebooks != null) {
            out.append(" linkedNotebooks:").append(linkedNotebooks);
        }
        if (expungedLinkedNotebooks != null) {
            out.append(" expungedLinkedNotebooks:").append(expungedLinkedNotebooks);
        }
        return out.append(")").toString();
    }
}
