// Stands in for the remote note service's resource request: which resource, and which of its parts to send.
package com.evernote.api.type;

public class GetResourceRequest {

    private String guid;
    private boolean withData;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isWithData() {
        return withData;
    }

    public void setWithData(boolean withData) {
        this.withData = withData;
    }
}
