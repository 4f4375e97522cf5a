// Stand-in for the legacy Facebook Android SDK (com.facebook.android): DialogError.
package com.facebook.android;

public class e extends Throwable {
    public e(String message) {
        super(message);
    }
}
