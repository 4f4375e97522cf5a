/*
 * List entry that pairs a Contact with a selection flag and with the contacts that
 * ContactLoadedRunnable fills in later.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.hello.contact.Contact;

import java.util.List;

public final class ListItem {
   Contact note;
   List contacts = null;
   private boolean selected;
   /**
    * Starts false and becomes true on the first setSelected call. This separates "never set" from
    * "explicitly unselected", which isSelected alone cannot show.
    */
   private boolean valueSet;

   public ListItem(Contact contact) {
      this.note = contact;
      this.valueSet = false;
   }

   public final Contact getNote() {
      return this.note;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
      this.valueSet = true;
   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final boolean isValueSet() {
      return this.valueSet;
   }
}
