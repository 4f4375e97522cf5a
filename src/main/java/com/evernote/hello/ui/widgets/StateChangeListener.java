/*
 * Single-method callback contract that receives a new boolean state value.
 */
package com.evernote.hello.ui.widgets;

public interface StateChangeListener {
    void onStateChanged(boolean state);
}
