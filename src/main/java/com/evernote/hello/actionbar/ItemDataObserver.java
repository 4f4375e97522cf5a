/*
 * Keeps one item's view in step with its ActionItem: on each change it reruns the bar's shown or
 * more initializer on that view, then copies the item's enabled state and visibility onto it.
 */
package com.evernote.hello.actionbar;

import android.database.DataSetObserver;
import android.view.View;

final class ItemDataObserver extends DataSetObserver {
    final ActionBar bar;
    final ActionItem item;
    final View view;
    ItemDataObserver(ActionBar bar, ActionItem item, View view) {
        this.bar = bar;
        this.item = item;
        this.view = view;
    }
    public final void onChanged() {
        if (item.isInBar()) {
            bar.initShownView(view, item, bar.divided && bar.shownContainer.getChildCount() > 0);
        } else {
            bar.initMoreView(view, item);
        }
        view.setEnabled(item.isEnabled());
        view.setVisibility(item.getVisibility());
    }
}
