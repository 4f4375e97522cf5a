/*
 * Declares an empty, package-private final class with no members.
 */
package com.evernote.hello.contactsearch;

final class ContactSearchConstants {

}
