/*
 * Callback that receives the position of a selected item.
 */
package com.evernote.hello.ui.adapters;

public interface PositionListener {
    void onItemSelected(int position);
}
