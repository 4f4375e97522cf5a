// Stands in for the remote note service's user exception: an error code and the parameter it concerns.
package com.evernote.api.type;

import com.evernote.thrift.EvernoteServiceException;

public class UserException extends EvernoteServiceException {

    private ErrorCode errorCode;
    private String parameter;

    public UserException() {
    }

    public UserException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public String getMessage() {
        return "UserException(errorCode:" + errorCode + ", parameter:" + parameter + ")";
    }
}
