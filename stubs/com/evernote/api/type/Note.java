/*
 * Stand-in for the remote note service's note (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

import com.evernote.d.a.b_2;
import com.evernote.d.a.c;
import com.evernote.d.a.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds a note's fields as nullable wrappers and shared references: a null field counts as unset,
 * numeric getters then return 0, the tag and resource adders create their list on first use, and
 * each clear- and unset-method just nulls its field.
 */
public class Note implements com.evernote.d.b_2 {
    protected String guid;
    protected String title;
    protected String content;
    protected byte[] contentHash;
    protected Integer contentLength;
    protected Long created;
    protected Long updated;
    protected Long deleted;
    protected Boolean active;
    protected Integer updateSequenceNum;
    protected String notebookGuid;
    protected List<String> tagGuids;
    protected List<Resource> resources;
    protected NoteAttributes attributes;

    // Field metadata read by name (see the console's FieldPathAccessor).
    public static final Map metaDataMap = new HashMap();
    static {
        // The map is keyed by field name and holds only title, created, updated, active and
        // attributes, so a lookup of any other name gives null; it is also mutable, unlike a
        // Thrift-generated metaDataMap, which is unmodifiable and covers every field.
        metaDataMap.put("title", new b_2("title", (byte) 2, new c((byte) 11)));
        metaDataMap.put("created", new b_2("created", (byte) 2, new c((byte) 10)));
        metaDataMap.put("updated", new b_2("updated", (byte) 2, new c((byte) 10)));
        metaDataMap.put("active", new b_2("active", (byte) 2, new c((byte) 2)));
        metaDataMap.put("attributes", new b_2("attributes", (byte) 2, new g((byte) 12, NoteAttributes.class)));
    }

    public Note() {
    }

    /**
     * Copies references, so the copy shares contentHash, the tag and resource lists and the
     * attributes object with other, and a change made through one note shows in the other; a
     * Thrift-generated copy constructor copies these deeply.
     */
    public Note(Note other) {
        guid = other.guid;
        title = other.title;
        content = other.content;
        contentHash = other.contentHash;
        contentLength = other.contentLength;
        created = other.created;
        updated = other.updated;
        deleted = other.deleted;
        active = other.active;
        updateSequenceNum = other.updateSequenceNum;
        notebookGuid = other.notebookGuid;
        tagGuids = other.tagGuids;
        resources = other.resources;
        attributes = other.attributes;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean hasGuid() {
        return guid != null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasTitle() {
        return title != null;
    }

    public boolean isSetTitle() {
        return hasTitle();
    }

    public void unsetTitle() {
        title = null;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean hasContent() {
        return content != null;
    }

    public byte[] getContentHash() {
        return contentHash;
    }

    public void setContentHash(byte[] contentHash) {
        this.contentHash = contentHash;
    }

    public boolean hasContentHash() {
        return contentHash != null;
    }

    public int getContentLength() {
        return contentLength == null ? 0 : contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public boolean hasContentLength() {
        return contentLength != null;
    }

    public long getCreated() {
        return created == null ? 0 : created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean hasCreated() {
        return created != null;
    }

    public boolean isSetCreated() {
        return hasCreated();
    }

    public void unsetCreated() {
        created = null;
    }

    public long getUpdated() {
        return updated == null ? 0 : updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean hasUpdated() {
        return updated != null;
    }

    public boolean isSetUpdated() {
        return hasUpdated();
    }

    public void unsetUpdated() {
        updated = null;
    }

    public long getDeleted() {
        return deleted == null ? 0 : deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
    }

    public boolean hasDeleted() {
        return deleted != null;
    }

    public boolean isActive() {
        return active != null && active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean hasActive() {
        return active != null;
    }

    public boolean isSetActive() {
        return hasActive();
    }

    public void unsetActive() {
        active = null;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum == null ? 0 : updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

    public boolean hasUpdateSequenceNum() {
        return updateSequenceNum != null;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean hasNotebookGuid() {
        return notebookGuid != null;
    }

    public List<String> getTagGuids() {
        return tagGuids;
    }

    public void setTagGuids(List<String> tagGuids) {
        this.tagGuids = tagGuids;
    }

    public boolean hasTagGuids() {
        return tagGuids != null;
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

    public NoteAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(NoteAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean hasAttributes() {
        return attributes != null;
    }

    public boolean isSetAttributes() {
        return hasAttributes();
    }

    public void unsetAttributes() {
        attributes = null;
    }

    public int getTagGuidsSize() {
        return tagGuids == null ? 0 : tagGuids.size();
    }

    public Iterator<String> getTagGuidsIterator() {
        return tagGuids == null ? null : tagGuids.iterator();
    }

    public void addTagGuid(String elem) {
        if (tagGuids == null) {
            tagGuids = new ArrayList<String>();
        }
        tagGuids.add(elem);
    }

    public int getResourcesSize() {
        return resources == null ? 0 : resources.size();
    }

    public Iterator<Resource> getResourcesIterator() {
        return resources == null ? null : resources.iterator();
    }

    public void addResource(Resource elem) {
        if (resources == null) {
            resources = new ArrayList<Resource>();
        }
        resources.add(elem);
    }

    public void clearAttributes() {
        attributes = null;
    }

    public void clearContent() {
        content = null;
    }

    public void clearResources() {
        resources = null;
    }

    public void clearTags() {
        tagGuids = null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Note(");
        if (guid != null) {
            out.append(" guid:").append(guid);
        }
        if (title != null) {
            out.append(" title:").append(title);
        }
        if (content != null) {
            out.append(" content:").append(content);
        }
        if (contentHash != null) {
            out.append(" contentHash:").append(java.util.Arrays.toString(contentHash));
        }
        if (contentLength != null) {
            out.append(" contentLength:").append(contentLength);
        }
        if (created != null) {
            out.append(" created:").append(created);
        }
        if (updated != null) {
            out.append(" updated:").append(updated);
        }
        if (deleted != null) {
            out.append(" deleted:").append(deleted);
        }
        if (active != null) {
            out.append(" active:").append(active);
        }
        if (updateSequenceNum != null) {
            out.append(" updateSequenceNum:").append(updateSequenceNum);
        }
        if (notebookGuid != null) {
            out.append(" notebookGuid:").append(notebookGuid);
        }
        if (tagGuids != null) {
            out.append(" tagGuids:").append(tagGuids);
        }
        if (resources != null) {
            out.append(" resources:").append(resources);
        }
        if (attributes != null) {
            out.append(" attributes:").append(attributes);
        }
        return out.append(")").toString();
    }
}
