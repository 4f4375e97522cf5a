/*
 * Callback that receives a ContactRecord once a lookup chain has finished with it.
 */
package com.evernote.hello.contactsearch;

public interface ContactResultListener {
    void onContactResolved(ContactRecord contact);
}
