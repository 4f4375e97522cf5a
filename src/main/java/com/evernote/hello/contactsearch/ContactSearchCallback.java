/*
 * Dispatches the results posted by the ContactSyncHandler to the next lookup step, keyed on
 * msg.what. A search by phone (1) or e-mail (2) either converts the first server contact and
 * requests its stored image, or, when none was found, starts the local contacts query for the
 * requested address. The image reply (3) sets a photo and requests an encounter. The encounter
 * reply (4) adds the returned addresses and websites, then picks a local query or finishes. Each
 * Result's error field carries the request's state: the searched string in cases 1 and 2, and the
 * ContactRecord in cases 3 and 4.
 */
package com.evernote.hello.contactsearch;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.Result;
import com.evernote.sdk.attribute.AttributeList;

import java.util.Iterator;
import java.util.List;

final class ContactSearchCallback implements Handler.Callback {
    final ContactSearcher owner;

    ContactSearchCallback(ContactSearcher owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Result result = (Result)msg.obj;
                if (result != null && result.isOk()) {
                    List<Contact> contacts = (List<Contact>)result.data;
                    String reqPhone = (String)result.error;
                    if (contacts != null && !contacts.isEmpty()) {
                        Contact c = contacts.get(0);
                        ContactRecord contact = ContactSearcher.toContactRecord(c);
                        // The searched number is added because the converted record has no phone
                        // numbers of its own.
                        contact.addPhoneNumber(reqPhone);
                        owner.lookupClient.requestStoreContactImage(c.getContactId(), contact);
                    }
                    else {
                        ContactRecord contact = new ContactRecord();
                        contact.addPhoneNumber(reqPhone);
                        // Token 5 is the phone lookup step in ContactQueryHandler; the number is
                        // appended to PhoneLookup's filter URI.
                        owner.queryHandler.startQuery(
                            5,
                            contact,
                            Uri.withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                reqPhone
                            ),
                            ContactSearcher.PROJECTION,
                            null,
                            null,
                            null
                        );
                    }
                }
            break;

            case 2:
                result = (Result)msg.obj;
                if (result != null && result.isOk()) {
                    List<Contact> contacts = (List<Contact>)result.data;
                    String reqEmail = (String)result.error;
                    if (contacts != null && !contacts.isEmpty()) {
                        Contact c = contacts.get(0);
                        ContactRecord contact = ContactSearcher.toContactRecord(c);
                        // Unlike the phone case, the searched e-mail is not added here; only the
                        // returned attributes later supply addresses.
                        owner.lookupClient.requestStoreContactImage(c.getContactId(), contact);
                    }
                    else {
                        ContactRecord contact = new ContactRecord();
                        contact.addEmail(reqEmail);
                        owner.queryHandler.startEmailQuery(contact);
                    }
                }
            break;

            case 3:
                result = (Result)msg.obj;
                // A null result stops the chain here, with no listener call.
                if (result == null) {
                    break;
                }
                ContactRecord contact = (ContactRecord)result.error;
                if (result.isOk()) {
                    List<String> urls = (List)result.data;
                    // Only the first URL becomes the photo; an empty or failed reply leaves the
                    // photo unchanged and still continues to the encounter request.
                    if (urls != null && !urls.isEmpty()) {
                        ProfilePhoto photo = new ProfilePhoto();
                        photo.setUrl(urls.get(0));
                        contact.setPhoto(photo);
                    }
                }
                owner.lookupClient.requestAddEncounter(4, contact.getId(), contact);
            break;

            case 4:
                result = (Result)msg.obj;
                if (result == null) {
                    break;
                }
                contact = (ContactRecord)result.error;
                if (result.isOk()) {
                    AttributeList list = (AttributeList)result.data;
                    if (list != null) {
                        Iterator i;
                        AttachmentItem item;
                        // The update clause runs after the body assigns item, so each
                        // AttachmentItem's value is added once; the type-zero list feeds e-mails,
                        // type one feeds phone numbers and type two feeds websites.
                        for (
                            i = list.getTypeZeroList().iterator();
                            i.hasNext();
                            contact.addEmail(item.getValue())
                        ) {
                            item = (AttachmentItem)i.next();
                        }

                        for (
                            i = list.getTypeOneList().iterator();
                            i.hasNext();
                            contact.addPhoneNumber(item.getValue())
                        ) {
                            item = (AttachmentItem)i.next();
                        }

                        for (
                            i = list.getTypeTwoList().iterator();
                            i.hasNext();
                            contact.addWebsite(item.getValue())
                        ) {
                            item = (AttachmentItem)i.next();
                        }
                    }
                }

                // A photo without a URL counts as finished and is reported at once. Otherwise a
                // phone number is preferred over an e-mail for the local lookup. A record with
                // neither goes to processResult, which reports it because it has no e-mails.
                if (contact.getPhoto() != null && !contact.getPhoto().hasUrl()) {
                    owner.listener.onContactResolved(contact);
                }
                else if (contact.getPhoneNumbers().size() > 0) {
                    owner.queryHandler.startQuery(
                        5,
                        contact,
                        Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            contact.getPhoneNumbers().get(0)
                        ),
                        ContactSearcher.PROJECTION,
                        null,
                        null,
                        null
                    );
                }
                else if (contact.getEmails().size() > 0) {
                    owner.queryHandler.startEmailQuery(contact);
                }
                else {
                    owner.queryHandler.processResult(contact);
                }
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
