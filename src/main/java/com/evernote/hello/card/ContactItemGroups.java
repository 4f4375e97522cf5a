/*
 * Sorts a contact's attachment items into per-kind lists for display. The static from method walks
 * the contact's items once and appends each one to one of six lists according to its numeric type,
 * and the getters hand those lists out. Instances are only filled inside from. The getters return
 * the fields themselves, so a caller that adds to a returned list changes the grouping.
 */
package com.evernote.hello.card;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ContactItemGroups {

  /**
   * Every list starts empty, so from can append without null checks and a getter never returns
   * null.
   */
  private Collection emails = new ArrayList();
  private Collection phones = new ArrayList();
  private Collection twitters = new ArrayList();
  private Collection weibos = new ArrayList();
  private Collection facebook = new ArrayList();
  private Collection linkedIn = new ArrayList();

  public static ContactItemGroups from(Contact contact) {

    ContactItemGroups contactItemGroups = new ContactItemGroups();

    // Items are sorted only when the contact has items. Otherwise every group comes back
    // empty, never null.
    if (contact.hasResources()) {
      Iterator iterator = contact.getResources().iterator();
      while (iterator.hasNext()) {
        AttachmentItem attachmentItem = (AttachmentItem)iterator.next();

        // These codes match the ones ContactParser assigns: 0 for email items, 1 for phone, 2 for
        // twitter, 4 for linkedin, 5 for facebook and 7 for weibo. Any other type, such as 6 or 8,
        // falls through the switch and lands in no group.
        switch (attachmentItem.getType()) {
        case 0:
          contactItemGroups.emails.add(attachmentItem);
          break;

        case 1:
          contactItemGroups.phones.add(attachmentItem);
          break;
        case 2:
          // on the China service twitter entries are listed with the weibos
          if (BootstrapHelper.isEvernoteChina()) {
            contactItemGroups.weibos.add(attachmentItem);
          } else {
            contactItemGroups.twitters.add(attachmentItem);
          }
          break;
        case 4:
          contactItemGroups.linkedIn.add(attachmentItem);
          break;

        case 5:
          contactItemGroups.facebook.add(attachmentItem);

          break;
        case 7:
          contactItemGroups.weibos.add(attachmentItem);
          break;
        }

      }
    }

    return contactItemGroups;
  }

  public final Collection getEmails() {
    return emails;
  }

  public final Collection getPhones() {
    return phones;
  }

  public final Collection getTwitters() {
    return twitters;
  }

  public final Collection getWeibos() {
    return weibos;
  }



  public final Collection getLinkedIn() {
    return linkedIn;
  }

  public final Collection getFacebook() {
    return facebook;
  }


}
