/*
 * Turns a click into a request to pick an attachment for one contact. The contact is fixed when
 * the listener is built, so each row needs its own instance.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact.Contact;

final class OpenItemClickListener
    implements android.view.View.OnClickListener
{

    final EncounterFragment fragment;
    final Contact item;

    OpenItemClickListener(EncounterFragment encounterfragment, Contact contact)
    {
        fragment = encounterfragment;
        item = contact;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.pickAttachmentFor(item.getContactId());
    }
}
