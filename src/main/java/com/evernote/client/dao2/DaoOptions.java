/*
 * Settings read by AndroidClientDao. The constructor and fields are package-private, so values are
 * set through DaoOptionsBuilder. Defaults are NO_ACCESS, no version cap (Integer.MAX_VALUE), no
 * handler and every init flag off.
 */
package com.evernote.client.dao2;

public final class DaoOptions {

    AccessLevel accessLevel = AccessLevel.NO_ACCESS;
    int maxVersion = Integer.MAX_VALUE;

    /**
     * Null makes AndroidClientDao use one plain NoteDao for both note roles.
     */
    NoteDaoFactory handler = null;

    boolean notebookInit = false;
    boolean linkedNotebookInit = false;
    boolean tableInit = false;
    boolean resourceInit = false;

    public final NoteDaoFactory getHandler() {
        return handler;
    }

    public final boolean isNotebookInit() {
        return notebookInit;
    }

    public final boolean isLinkedNotebookInit() {
        return linkedNotebookInit;
    }

    public final boolean isTableInit() {
        return tableInit;
    }

    public final boolean isResourceInit() {
        return resourceInit;
    }

    public final AccessLevel getAccessLevel() {
        return accessLevel;
    }

    public final int getMaxVersion() {
        return maxVersion;
    }

    DaoOptions() {}
}
