package com.evernote.client.dao2;

/**
 * A resource of a note named by its guid and the hex form of its body hash: one to remove, or one
 * whose body is to be downloaded.
 */
final class ResourceRef {
    final String guid;
    final String hash;

    ResourceRef(String guid, String hash) {
        this.guid = guid;
        this.hash = hash;
    }

    @Override
    public String toString() {
        return "ResourceRef(" + guid + ", " + hash + ")";
    }
}
