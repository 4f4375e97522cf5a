/*
 * Makes the related contact field and its title visible; LatchAwaiter posts it to the fragment's
 * handler so the views change on that thread.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class ShowViewsTask implements Runnable {

    final LatchAwaiter owner;

    ShowViewsTask(LatchAwaiter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.handler.fragment.relativeContactField.setVisibility(View.VISIBLE);
        this.owner.handler.fragment.relativeContactTitle.setVisibility(View.VISIBLE);
    }
}
