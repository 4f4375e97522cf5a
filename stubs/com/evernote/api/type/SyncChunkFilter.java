/*
 * Stand-in for the remote note service's sync chunk filter (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

public class SyncChunkFilter {
    private Boolean includeNotes;
    private Boolean includeNoteResources;
    private Boolean includeNoteAttributes;
    private Boolean includeNotebooks;
    private Boolean includeTags;
    private Boolean includeSearches;
    private Boolean includeResources;
    private Boolean includeLinkedNotebooks;
    private Boolean includeExpunged;
    private Boolean includeNoteApplicationDataFullMap;
    private Boolean includeResourceApplicationDataFullMap;
    private Boolean includeNoteResourceApplicationDataFullMap;
    private Boolean includeSharedNotes;
    private String requireNoteContentClass;

    public SyncChunkFilter() {
    }

    public boolean isIncludeNotes() {
        return includeNotes != null && includeNotes;
    }

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
    }

    public boolean hasIncludeNotes() {
        return includeNotes != null;
    }

    public boolean isIncludeNoteResources() {
        return includeNoteResources != null && includeNoteResources;
    }

    public void setIncludeNoteResources(boolean includeNoteResources) {
        this.includeNoteResources = includeNoteResources;
    }

    public boolean hasIncludeNoteResources() {
        return includeNoteResources != null;
    }

    public boolean isIncludeNoteAttributes() {
        return includeNoteAttributes != null && includeNoteAttributes;
    }

    public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
        this.includeNoteAttributes = includeNoteAttributes;
    }

    public boolean hasIncludeNoteAttributes() {
        return includeNoteAttributes != null;
    }

    public boolean isIncludeNotebooks() {
        return includeNotebooks != null && includeNotebooks;
    }

    public void setIncludeNotebooks(boolean includeNotebooks) {
        this.includeNotebooks = includeNotebooks;
    }

    public boolean hasIncludeNotebooks() {
        return includeNotebooks != null;
    }

    public boolean isIncludeTags() {
        return includeTags != null && includeTags;
    }

    public void setIncludeTags(boolean includeTags) {
        this.includeTags = includeTags;
    }

    public boolean hasIncludeTags() {
        return includeTags != null;
    }

    public boolean isIncludeSearches() {
        return includeSearches != null && includeSearches;
    }

    public void setIncludeSearches(boolean includeSearches) {
        this.includeSearches = includeSearches;
    }

    public boolean hasIncludeSearches() {
        return includeSearches != null;
    }

    public boolean isIncludeResources() {
        return includeResources != null && includeResources;
    }

    public void setIncludeResources(boolean includeResources) {
        this.includeResources = includeResources;
    }

    public boolean hasIncludeResources() {
        return includeResources != null;
    }

    public boolean isIncludeLinkedNotebooks() {
        return includeLinkedNotebooks != null && includeLinkedNotebooks;
    }

    public void setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
        this.includeLinkedNotebooks = includeLinkedNotebooks;
    }

    public boolean hasIncludeLinkedNotebooks() {
        return includeLinkedNotebooks != null;
    }

    public boolean isIncludeExpunged() {
        return includeExpunged != null && includeExpunged;
    }

    public void setIncludeExpunged(boolean includeExpunged) {
        this.includeExpunged = includeExpunged;
    }

    public boolean hasIncludeExpunged() {
        return includeExpunged != null;
    }

    public boolean isIncludeNoteApplicationDataFullMap() {
        return includeNoteApplicationDataFullMap != null && includeNoteApplicationDataFullMap;
    }

    public void setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
        this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
    }

    public boolean hasIncludeNoteApplicationDataFullMap() {
        return includeNoteApplicationDataFullMap != null;
    }

    public boolean isIncludeResourceApplicationDataFullMap() {
        return includeResourceApplicationDataFullMap != null && includeResourceApplicationDataFullMap;
    }

    public void setIncludeResourceApplicationDataFullMap(boolean includeResourceApplicationDataFullMap) {
        this.includeResourceApplicationDataFullMap = includeResourceApplicationDataFullMap;
    }

    public boolean hasIncludeResourceApplicationDataFullMap() {
        return includeResourceApplicationDataFullMap != null;
    }

    public boolean isIncludeNoteResourceApplicationDataFullMap() {
        return includeNoteResourceApplicationDataFullMap != null && includeNoteResourceApplicationDataFullMap;
    }

    public void setIncludeNoteResourceApplicationDataFullMap(boolean includeNoteResourceApplicationDataFullMap) {
        this.includeNoteResourceApplicationDataFullMap = includeNoteResourceApplicationDataFullMap;
    }

    public boolean hasIncludeNoteResourceApplicationDataFullMap() {
        return includeNoteResourceApplicationDataFullMap != null;
    }

    public boolean isIncludeSharedNotes() {
        return includeSharedNotes != null && includeSharedNotes;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
    }

    public boolean hasIncludeSharedNotes() {
        return includeSharedNotes != null;
    }

    public String getRequireNoteContentClass() {
        return requireNoteContentClass;
    }

    public void setRequireNoteContentClass(String requireNoteContentClass) {
        this.requireNoteContentClass = requireNoteContentClass;
    }

    public boolean hasRequireNoteContentClass() {
        return requireNoteContentClass != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("SyncChunkFilter(");
        if (includeNotes != null) {
            out.append(" includeNotes:").append(includeNotes);
        }
        if (includeNoteResources != null) {
            out.append(" includeNoteResources:").append(includeNoteResources);
        }
        if (includeNoteAttributes != null) {
            out.append(" includeNoteAttributes:").append(includeNoteAttributes);
        }
        if (includeNotebooks != null) {
            out.append(" includeNotebooks:").append(includeNotebooks);
        }
        if (includeTags != null) {
            out.append(" includeTags:").append(includeTags);
        }
        if (includeSearches != null) {
            out.append(" includeSearches:").append(includeSearches);
        }
        if (includeResources != null) {
            out.append(" includeResources:").append(includeResources);
        }
        if (includeLinkedNotebooks != null) {
            out.append(" includeLinkedNotebooks:").append(includeLinkedNotebooks);
        }
        if (includeExpunged != null) {
            out.append(" includeExpunged:").append(includeExpunged);
        }
        if (includeNoteApplicationDataFullMap != null) {
            out.append(" includeNoteApplicationDataFullMap:").append(includeNoteApplicationDataFullMap);
        }
        if (includeResourceApplicationDataFullMap != null) {
            out.append(" includeResourceApplicationDataFullMap:").append(includeResourceApplicationDataFullMap);
        }
        if (includeNoteResourceApplicationDataFullMap != null) {
            out.append(" includeNoteResourceApplicationDataFullMap:").append(includeNoteResourceApplicationDataFullMap);
        }
        if (includeSharedNotes != null) {
            out.append(" includeSharedNotes:").append(includeSharedNotes);
        }
        if (requireNoteContentClass != null) {
            out.append(" requireNoteContentClass:").append(requireNoteContentClass);
        }
        return out.append(")").toString();
    }
}
