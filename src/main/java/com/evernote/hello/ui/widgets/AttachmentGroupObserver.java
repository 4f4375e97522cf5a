/*
 * Relays adapter data-set notifications to an AttachmentGroup: a change rebuilds its views and
 * then requests a new layout, while invalidation only schedules a redraw.
 */
package com.evernote.hello.ui.widgets;

import android.database.DataSetObserver;

final class AttachmentGroupObserver extends DataSetObserver {
    final AttachmentGroup group;

    AttachmentGroupObserver(AttachmentGroup attachmentGroup) {
        group = attachmentGroup;
    }

    @Override
    public final void onChanged() {
        group.updateViews();
        group.requestLayout();
    }

    @Override
    public final void onInvalidated() {
        group.postInvalidate();
    }
}
