// Stand-in for the legacy Facebook Android SDK (com.facebook.android): FacebookError.
package com.facebook.android;

public class k extends RuntimeException {
    private final int errorCode;

    public k(String message, String type, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int a() {
        return errorCode;
    }
}
