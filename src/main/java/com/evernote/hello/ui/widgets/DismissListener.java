/*
 * Single-method, no-argument callback contract notified of a dismissal.
 */
package com.evernote.hello.ui.widgets;

public interface DismissListener {
    void onDismiss();
}
