package com.evernote.hello.ui.capture;

import java.util.Iterator;

/**
 * Updates the UI on the main thread.
 */
final class ContactUiUpdateRunnable implements Runnable {

    final ContactLoadRunnable loader;
    final String name;

    ContactUiUpdateRunnable(ContactLoadRunnable loader, String name) {
        this.loader = loader;
        this.name = name;
    }

    /**
     * Updates the UI on the main thread.
     */
    @Override
    public final void run() {

        // This must run on the main thread because it changes views.
        this.loader.fragment.nameText.setText(this.name);

        // Types 0 and 1 each get at least one field, left empty when nothing was buffered. Type 0
        // fields are added first, then type 1.
        if (loader.fragment.phoneBuffer != null && loader.fragment.phoneBuffer.size() > 0) {
            // Adding all of the buffered emails as type 0 fields
            Iterator phoneStringIterator = loader.fragment.phoneBuffer.iterator();
            while (phoneStringIterator.hasNext()) {
                this.loader.fragment.addContactField(0, (String) phoneStringIterator.next(), false);
            }
        } else {
            // If there were none, still make one field to add to
          this.loader.fragment.addContactField(0, null, false);
        }

        if (loader.fragment.emailBuffer != null && loader.fragment.emailBuffer.size() > 0) {
          // Now, adding the buffered phone numbers as type 1 fields
          Iterator emailStringIterator = loader.fragment.emailBuffer.iterator();

          while (emailStringIterator.hasNext()) {
            this.loader.fragment.addContactField(1, (String) emailStringIterator.next(), false);
          }
        } else {
          // If there were none, still make one field to add to
          this.loader.fragment.addContactField(1, null, false);
        }

        // A single type 2 field always comes last, and it is the only one added with the flag
        // true.
        this.loader.fragment.addContactField(2, null, true);
    }

}
