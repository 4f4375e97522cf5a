/*
 * Stand-in for the remote note service's resource data block (body hash, size and body) (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

public class ResourceData {
    private byte[] bodyHash;
    private Integer size;
    private byte[] body;

    public ResourceData() {
    }

    public ResourceData(ResourceData other) {
        bodyHash = other.bodyHash;
        size = other.size;
        body = other.body;
    }

    public byte[] getBodyHash() {
        return bodyHash;
    }

    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }

    public boolean hasBodyHash() {
        return bodyHash != null;
    }

    public int getSize() {
        return size == null ? 0 : size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean hasSize() {
        return size != null;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean hasBody() {
        return body != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("ResourceData(");
        if (bodyHash != null) {
            out.append(" bodyHash:").append(java.util.Arrays.toString(bodyHash));
        }
        if (size != null) {
            out.append(" size:").append(size);
        }
        if (body != null) {
            out.append(" body:").append(java.util.Arrays.toString(body));
        }
        return out.append(")").toString();
    }
}
