/*
 * Receives horizontal scroll positions and scroll state codes from scrolling views.
 */
package com.evernote.hello.ui.widgets;

public interface ScrollListener {
    void onScrollPositionChanged(int scrollX);
    void onScrollStateChanged(int scrollState);
}
