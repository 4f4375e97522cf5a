/*
 * Single-method callback contract signalling that some work has completed, carrying no data.
 */
package com.evernote.hello.ui.widgets;

public interface CompletionListener {
    void onCompleted();
}
