/*
 * Orders Person objects by display name, ignoring case, with null names first; compare casts both
 * arguments to Person and defers to compareContacts.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.ui.adapters.Person;

import java.util.Comparator;

final class ContactNameComparator implements Comparator
{

    ContactNameComparator()
    {
    }
    

    static int compareContacts(Person a, Person b)
    {
        return compareNullableStrings(a.getDisplayName(), b.getDisplayName());
    }
    

    public final int compare(Object a, Object b)
    {
        return compareContacts((Person)a, (Person)b);
    }
    

    // null names sort before non-null ones
    private static int compareNullableStrings(String a, String b)
    {
        // Exactly one null: (null, "Bob") gives -1 and ("Bob", null) gives 1. Both null compare
        // equal, otherwise "ann" vs "Bob" is negative because case is ignored.
        if (a == null ^ b == null) 
          if (a == null)
            return -1;
          else
            return 1;
        if (a == null && b == null)
          return 0;
        else
          return a.compareToIgnoreCase(b);
    }
}
