/*
 * Keeps two sets of ids, added and removed, and merge folds another change set into them by union.
 */
package com.evernote.hello.contact;

import java.util.HashSet;

final class ChangeSet
{
    public ChangeSet()
    {
        super();
        this.addedIds = new HashSet();
        this.removedIds = new HashSet();
    }

    /**
     * An id present in both of the other set's collections stays in both here, and ids already
     * present are not duplicated.
     */
    public final void merge(ChangeSet changeSet)
    {
        this.addedIds.addAll(changeSet.addedIds);
        this.removedIds.addAll(changeSet.removedIds);
    }

    public HashSet addedIds;
    public HashSet removedIds;
}
