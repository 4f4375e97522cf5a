// Stands in for the remote note service's system exception.
package com.evernote.api.type;

import com.evernote.thrift.EvernoteServiceException;

public class SystemException extends EvernoteServiceException {

    private ErrorCode errorCode;
    private String message;

    public SystemException() {
    }

    public SystemException(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
