/*
 * Orders notebooks by name without regard to case, lowering both names with US locale rules so the
 * order does not depend on the device language.
 */
package com.evernote.hello.ui.profile;

import com.evernote.client.dao2.ClientNotebook;

import java.util.Comparator;
import java.util.Locale;

final class NotebookNameComparator implements Comparator {
    final NotebookLoadCallback handler;

    NotebookNameComparator(NotebookLoadCallback notebookLoadCallback) {
        handler = notebookLoadCallback;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        ClientNotebook clientNotebook = (ClientNotebook) lhs;
        ClientNotebook clientNotebook2 = (ClientNotebook) rhs;
        // Example: "apple" sorts before "Banana", while a plain compareTo would put "Banana"
        // first.
        return clientNotebook.getName().toLowerCase(Locale.US).compareTo(clientNotebook2.getName().toLowerCase(Locale.US));
    }
}
