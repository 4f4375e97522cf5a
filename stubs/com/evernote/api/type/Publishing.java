/*
 * Stand-in for the remote note service's notebook publishing settings (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

/**
 * Unlike the client library's own type, this has no equals, hashCode or wire read and write, so
 * two settings objects are equal only when they are the same object.
 */
public class Publishing {
    private String uri;
    private NoteSortOrder order;
    private Boolean ascending;
    private String description;

    public Publishing() {
    }

    public Publishing(Publishing other) {
        uri = other.uri;
        order = other.order;
        ascending = other.ascending;
        description = other.description;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean hasUri() {
        return uri != null;
    }

    public NoteSortOrder getOrder() {
        return order;
    }

    public void setOrder(NoteSortOrder order) {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean hasDescription() {
        return description != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Publishing(");
        if (uri != null) {
            out.append(" uri:").append(uri);
        }
        if (order != null) {
            out.append(" order:").append(order);
        }
        if (ascending != null) {
            out.append(" ascending:").append(ascending);
        }
        if (description != null) {
            out.append(" description:").append(description);
        }
        return out.append(")").toString();
    }
}
