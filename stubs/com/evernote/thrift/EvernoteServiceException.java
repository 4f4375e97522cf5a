// Stands in for the Thrift runtime's base exception of the remote note service's calls.
package com.evernote.thrift;

public class EvernoteServiceException extends RuntimeException {

    public EvernoteServiceException() {
    }

    public EvernoteServiceException(String message) {
        super(message);
    }

    public EvernoteServiceException(Throwable cause) {
        super(cause);
    }
}
