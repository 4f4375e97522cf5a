/*
 * Single-method callback contract that receives a width and a height in one call.
 */
package com.evernote.hello.ui.widgets;

public interface DimensionsListener {
    void onDimensionsChanged(int width, int height);
}
