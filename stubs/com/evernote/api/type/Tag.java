/*
 * Stand-in for the remote note service's tag (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

public class Tag {
    private String guid;
    private String name;
    private String parentGuid;
    private Integer updateSequenceNum;

    public Tag() {
    }

    public Tag(Tag other) {
        guid = other.guid;
        name = other.name;
        parentGuid = other.parentGuid;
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

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public boolean hasParentGuid() {
        return parentGuid != null;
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
        StringBuilder out = new StringBuilder("Tag(");
        if (guid != null) {
            out.append(" guid:").append(guid);
        }
        if (name != null) {
            out.append(" name:").append(name);
        }
        if (parentGuid != null) {
            out.append(" parentGuid:").append(parentGuid);
        }
        if (updateSequenceNum != null) {
            out.append(" updateSequenceNum:").append(updateSequenceNum);
        }
        return out.append(")").toString();
    }
}
