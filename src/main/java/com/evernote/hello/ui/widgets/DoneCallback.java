package com.evernote.hello.ui.widgets;

/**
 * Single notification with no arguments, fired after rendering or layout.
 */
public interface DoneCallback {

    /**
     * the render/layout happened, so do something
     */
    public void onDone();
}
