/*
 * Click handler that asks the callbacks whether the note's row is expanded. Only when they answer
 * true does it hide the status, loading and secondary attachment views and show the done text and
 * progress bar.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

final class ItemExpandClickListener implements View.OnClickListener {
    final EncounterAdapter owner;
    final long noteId;
    final ItemViews holder;

    ItemExpandClickListener(EncounterAdapter owner, long noteId, ItemViews holder) {
        this.owner = owner;
        this.noteId = noteId;
        this.holder = holder;
    }

    public final void onClick(View view) {
        // With no callbacks set, the click is ignored.
        if(this.owner.callbacks != null && this.owner.callbacks.isItemExpanded(this.noteId)) {
            this.holder.statusText.setVisibility(8);
            this.holder.loadingText.setVisibility(8);
            this.holder.secondaryAttachments.setVisibility(8);
            this.holder.doneText.setVisibility(0);
            this.holder.progress.setVisibility(0);
        }

    }
}
