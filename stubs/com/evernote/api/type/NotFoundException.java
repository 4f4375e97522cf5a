// Stands in for the remote note service's not-found exception: the kind of object and the key looked up.
package com.evernote.api.type;

import com.evernote.thrift.EvernoteServiceException;

public class NotFoundException extends EvernoteServiceException {

    private String identifier;
    private String key;

    public NotFoundException() {
    }

    public NotFoundException(String identifier, String key) {
        this.identifier = identifier;
        this.key = key;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getMessage() {
        return "NotFoundException(identifier:" + identifier + ", key:" + key + ")";
    }
}
