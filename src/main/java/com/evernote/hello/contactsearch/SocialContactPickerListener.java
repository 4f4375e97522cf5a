package com.evernote.hello.contactsearch;

/**
 * Receives the outcome of a SocialContactPicker search.
 */
public interface SocialContactPickerListener {
}
