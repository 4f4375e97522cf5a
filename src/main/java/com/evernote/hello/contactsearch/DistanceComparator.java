/*
 * Orders SocialContact values by their connection count, for use with Collections.sort. Contacts
 * with a count come first in ascending order, then those whose count is -1, then those with no
 * count at all.
 */
package com.evernote.hello.contactsearch;

import java.util.Comparator;

import com.evernote.hello.contact2.SocialContact;

final class DistanceComparator implements Comparator<SocialContact> {

  final LinkedInContactSearch owner;

  DistanceComparator(LinkedInContactSearch owner) {
    this.owner = owner;
  }

  /**
   * Example: counts 2, -1, null, 1 sort as 1, 2, -1, null. Two nulls compare equal, and so do two
   * -1 values, through compareTo in the last branch. The null checks must stay ahead of the -1
   * checks, because those unbox the count and would throw on null.
   */
  private static int compareDistance(final SocialContact lhs, final SocialContact rhs) {
    int nRet = -1;
    if (lhs.getNumConnections() == null && rhs.getNumConnections() == null) {
      nRet = 0;
    } else if (lhs.getNumConnections() != null && rhs.getNumConnections() == null) {
      nRet = -1;
    } else if (lhs.getNumConnections() == null && rhs.getNumConnections() != null) {
      nRet = 1;
    } else if (lhs.getNumConnections() == -1 && rhs.getNumConnections() != -1) {
      nRet = 1;
    } else if (lhs.getNumConnections() != -1 && rhs.getNumConnections() == -1) {
      nRet = -1;
    } else {
      nRet = lhs.getNumConnections().compareTo(rhs.getNumConnections());
    }
    return nRet;
  }

  @Override
  public final int compare(final SocialContact lhs, final SocialContact rhs) {
    return compareDistance(lhs, rhs);
  }

}
