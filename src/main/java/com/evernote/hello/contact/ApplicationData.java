/*
 * Mutable holder for the settings AppDataJson reads and writes. Strings and relationNames default
 * to null, and flags default to false.
 */
package com.evernote.hello.contact;

import java.util.List;

public final class ApplicationData {
    public String language = null;
    public boolean linked = false;
    public boolean importEnabled = false;
    public String notebookGuid = null;
    public boolean syncContacts = false;
    public boolean addToAddressBook = false;
    public String partnerId = null;
    public List relationNames = null;
    public boolean cprEnabled = false;
}
