/*
 * DismissListener that, on dismiss, passes the row's people section and grid to
 * onPeopleSectionShown.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.hello.ui.widgets.DismissListener;

final class RefreshListener implements DismissListener {
    final EncounterAdapter owner;
    final ItemViews holder;

    RefreshListener(EncounterAdapter owner, ItemViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    public final void onDismiss() {
        this.owner.callbacks.onPeopleSectionShown(this.holder.peopleSection, this.holder.peopleGrid);
    }
}
