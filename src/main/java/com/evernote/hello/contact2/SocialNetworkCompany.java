/*
 * Holds a company's id, name, size and type. Only the name is read back, by
 * SocialContact.getCurrentPosition, while toString prints all four.
 */
package com.evernote.hello.contact2;

public final class SocialNetworkCompany {
    private String id;
    private String name;
    private String size;
    private String type;

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    @Override
    public final String toString() {
        return "SocialNetworkCompany [id=" + id + ", name=" + name + ", size=" + size + ", type=" + type + "]";
    }
}
