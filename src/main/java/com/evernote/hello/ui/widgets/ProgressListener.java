/*
 * Callback contract reporting progress as a current amount against a total, both passed as longs.
 */
package com.evernote.hello.ui.widgets;

public interface ProgressListener {
    void onProgress(long current, long total);
}
