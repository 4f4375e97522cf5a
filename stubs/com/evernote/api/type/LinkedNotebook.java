/*
 * Stand-in for the remote note service's linked notebook (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

public class LinkedNotebook {
    private String guid;
    private Integer updateSequenceNum;

    public LinkedNotebook() {
    }

    public LinkedNotebook(LinkedNotebook other) {
        guid = other.guid;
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
        StringBuilder out = new StringBuilder("LinkedNotebook(");
        if (guid != null) {
            out.append(" guid:").append(guid);
        }
        if (updateSequenceNum != null) {
            out.append(" updateSequenceNum:").append(updateSequenceNum);
        }
        return out.append(")").toString();
    }
}
