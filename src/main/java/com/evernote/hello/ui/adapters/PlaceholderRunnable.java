/*
 * Shows the contact placeholder in the row's ImageView; ContactImageCallback.onEmpty posts it to
 * the adapter's handler.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.hello.R;

final class PlaceholderRunnable implements Runnable {
    PlaceholderRunnable(ContactImageCallback contactimagecallback) {
        parent = contactimagecallback;
    }

    @Override
    public final void run() {
        parent.holder.image.setImageResource(R.drawable.contact_placeholder);
    }

    final ContactImageCallback parent;
}
