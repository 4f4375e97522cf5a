/*
 * Callback that receives a string value together with the id it belongs to.
 */
package com.evernote.hello.ui.encounter;

public interface ValueCallback {
    void onValue(long id, String value);
}
