/*
 * Click handler that, when callbacks are set, passes the clicked view, the row's Contact looked up
 * by the bound position, and the current reply text to onViewActionSelected.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

final class ItemViewClickListener implements View.OnClickListener {
    final EncounterAdapter owner;
    final int position;
    final ItemViews holder;

    ItemViewClickListener(EncounterAdapter owner, int position, ItemViews holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }

    public final void onClick(View view) {
        if(this.owner.callbacks != null) {
            this.owner.callbacks.onViewActionSelected(view, this.owner.items.get(this.position).note, this.holder.replyInput.getText().toString());
        }

    }
}
