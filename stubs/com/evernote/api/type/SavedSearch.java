/*
 * Stand-in for the remote note service's saved search (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

/**
 * Holds a saved search's guid, name and update sequence number; each starts unset (null), has...()
 * reports whether it was set, and the copy constructor shares the other's three references.
 */
public class SavedSearch {
    private String guid;
    private String name;
    private Integer updateSequenceNum;

    public SavedSearch() {
    }

    public SavedSearch(SavedSearch other) {
        guid = other.guid;
        name = other.name;
        updateSequenceNum = other.updateSequenceNum;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasName() {
        return name != null;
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

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("SavedSearch(");
        if (guid != null) {
            out.append(" guid:").append(guid);
        }
        if (name != null) {
            out.append(" name:").append(name);
        }
        if (updateSequenceNum != null) {
            out.append(" updateSequenceNum:").append(updateSequenceNum);
        }
        return out.append(")").toString();
    }
}
