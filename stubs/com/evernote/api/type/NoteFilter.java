/*
 * Stand-in for the remote note service's note search filter (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

/**
 * Unlike the client library's own type, this filter has no equals, hashCode or wire read and
 * write, so two filters are equal only when they are the same object.
 */
public class NoteFilter {
    private Integer order;
    private Boolean ascending;
    private String words;
    private String notebookGuid;
    private Boolean includeAll;

    public NoteFilter() {
    }

    public int getOrder() {
        return order == null ? 0 : order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean hasOrder() {
        return order != null;
    }

    public boolean isAscending() {
        return ascending != null && ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean hasAscending() {
        return ascending != null;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public boolean hasWords() {
        return words != null;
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

    public boolean isIncludeAll() {
        return includeAll != null && includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public boolean hasIncludeAll() {
        return includeAll != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("NoteFilter(");
        if (order != null) {
            out.append(" order:").append(order);
        }
        if (ascending != null) {
            out.append(" ascending:").append(ascending);
        }
        if (words != null) {
            out.append(" words:").append(words);
        }
        if (notebookGuid != null) {
            out.append(" notebookGuid:").append(notebookGuid);
        }
        if (includeAll != null) {
            out.append(" includeAll:").append(includeAll);
        }
        return out.append(")").toString();
    }
}
