/*
 * Declares two argument-free callbacks, onStart and onStop.
 */
package com.evernote.sdk.util;

public interface StatusListener
{
    void onStart();
    void onStop();
}
