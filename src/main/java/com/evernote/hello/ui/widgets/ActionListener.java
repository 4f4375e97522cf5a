/*
 * Single-method callback contract: implementers receive onActionPerformed with no arguments and
 * return nothing.
 */
package com.evernote.hello.ui.widgets;

public interface ActionListener {
    void onActionPerformed();
}
