/*
 * Runnable posted when the contact fetch reports no results. It resets the row's avatar to the
 * placeholder image.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.hello.R;

final class ContactPlaceholderRunnable implements Runnable {
    final ContactLoadCallback callback;

    ContactPlaceholderRunnable(ContactLoadCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        this.callback.holder.avatarImage.setImageResource(R.drawable.contact_placeholder);
    }
}
