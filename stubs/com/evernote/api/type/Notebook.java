/*
 * Stand-in for the remote note service's notebook (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

/**
 * Unlike the client library's own type, this notebook has no equals, hashCode or wire read and
 * write, so two notebooks are equal only when they are the same object.
 */
public class Notebook {
    private String guid;
    private String name;
    private Integer updateSequenceNum;
    private Boolean defaultNotebook;
    private String stack;
    private Boolean published;
    private Publishing publishing;

    public Notebook() {
    }

    /**
     * In this stub the copy shares the other notebook's Publishing object, so a change made
     * through one notebook shows in both, whereas the client library's copy constructor gives the
     * copy a new Publishing of its own.
     */
    public Notebook(Notebook other) {
        guid = other.guid;
        name = other.name;
        updateSequenceNum = other.updateSequenceNum;
        defaultNotebook = other.defaultNotebook;
        stack = other.stack;
        published = other.published;
        publishing = other.publishing;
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

    public boolean isDefaultNotebook() {
        return defaultNotebook != null && defaultNotebook;
    }

    public void setDefaultNotebook(boolean defaultNotebook) {
        this.defaultNotebook = defaultNotebook;
    }

    public boolean hasDefaultNotebook() {
        return defaultNotebook != null;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean hasStack() {
        return stack != null;
    }

    public void clearStack() {
        stack = null;
    }

    public boolean isPublished() {
        return published != null && published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean hasPublished() {
        return published != null;
    }

    public Publishing getPublishing() {
        return publishing;
    }

    public void setPublishing(Publishing publishing) {
        this.publishing = publishing;
    }

    public boolean hasPublishing() {
        return publishing != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Notebook(");
        if (guid != null) {
            out.append(" guid:").append(guid);
        }
        if (name != null) {
            out.append(" name:").append(name);
        }
        if (updateSequenceNum != null) {
            out.append(" updateSequenceNum:").append(updateSequenceNum);
        }
        if (defaultNotebook != null) {
            out.append(" defaultNotebook:").append(defaultNotebook);
        }
        if (stack != null) {
            out.append(" stack:").append(stack);
        }
        if (published != null) {
            out.append(" published:").append(published);
        }
        if (publishing != null) {
            out.append(" publishing:").append(publishing);
        }
        return out.append(")").toString();
    }
}
