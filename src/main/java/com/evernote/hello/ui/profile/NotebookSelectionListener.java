/*
 * Callback a host activity implements to learn which notebook the picker chose.
 */
package com.evernote.hello.ui.profile;

public interface NotebookSelectionListener {

    void onNotebookSelected(String notebookGuid, String notebookName);
}
