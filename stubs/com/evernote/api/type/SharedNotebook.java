// Stands in for the remote note service's shared notebook record.
package com.evernote.api.type;

public class SharedNotebook {

    private String shareKey;

    public String getShareKey() {
        return shareKey;
    }
}
