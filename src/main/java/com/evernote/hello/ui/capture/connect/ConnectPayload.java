/*
 * Carries a label and an untyped item list in two public, mutable fields, with no checks of its
 * own.
 */
package com.evernote.hello.ui.capture.connect;

import java.util.List;

public final class ConnectPayload {
    public String label;
    public List items;
}
