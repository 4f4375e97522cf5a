package com.evernote.hello.contactsearch;

import java.util.Comparator;

import com.evernote.hello.contact2.SocialContact;

/**
 * Orders contacts by getNumConnections ascending. A value of -1 sorts after every real number, and
 * null sorts after everything.
 */
final class DistanceComparator implements Comparator<SocialContact> {

  final LinkedInContactSearch owner;

  DistanceComparator(LinkedInContactSearch owner) {
    this.owner = owner;
  }

  /**
   * For the values 3, null, -1 and 1 the order is 1, 3, -1, null. Two nulls, or two -1 values,
   * compare equal.
   */
  private static int compareDistance(final SocialContact obj, final SocialContact obj2) {
    int nRet = -1;
    if (obj.getNumConnections() == null && obj2.getNumConnections() == null) {
      nRet = 0;
    } else if (obj.getNumConnections() != null && obj2.getNumConnections() == null) {
      nRet = -1;
    } else if (obj.getNumConnections() == null && obj2.getNumConnections() != null) {
      nRet = 1;
    } else if (obj.getNumConnections() == -1 && obj2.getNumConnections() != -1) {
      nRet = 1;
    } else if (obj.getNumConnections() != -1 && obj2.getNumConnections() == -1) {
      nRet = -1;
    } else {
      nRet = obj.getNumConnections().compareTo(obj2.getNumConnections());
    }
    return nRet;
  }

  @Override
  public final int compare(final SocialContact obj, final SocialContact obj2) {
    return compareDistance(obj, obj2);
  }

}
