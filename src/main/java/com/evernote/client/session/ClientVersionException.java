package com.evernote.client.session;

import com.evernote.thrift.EvernoteServiceException;

/**
 * The server does not accept this client's protocol version.
 */
public class ClientVersionException extends EvernoteServiceException {

    public ClientVersionException(final String message) {
        super(message);
    }
}
