/*
 * Builds ENML note content from a contact. It writes an XML declaration and DOCTYPE, then one
 * styled div for each non-null field in a fixed order, then one div for each attachment whose type
 * code maps to a style, and closes with en-note. Each value is HTML-escaped through
 * XmlContentParser.escapeHtml.
 */
package com.evernote.hello.card;

import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;

import java.util.Iterator;

/**
 * Writes a contact as note content, marking each field with the x-evernote style that
 * ContactParser reads back.
 */
final class ContactHtmlBuilder {

  // Style names by attachment type code, as ContactParser assigns them (3 is not used).
  private static final String[] ITEM_STYLES = { "email", "phone", "twitter", null, "linkedin",
      "facebook", "mixi", "weibo", "renren", "weixin", "vk" };

  private ContactHtmlBuilder() {
  }

  static String buildHtml(Contact contact) {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
    append(sb, "display-as", contact.getDisplayAs());
    append(sb, "given-name", contact.getGivenName());
    append(sb, "family-name", contact.getFamilyName());
    append(sb, "phonetic-given-name", contact.getPhoneticGivenName());
    append(sb, "phonetic-family-name", contact.getPhoneticFamilyName());
    append(sb, "name-language", contact.getLanguage());
    append(sb, "contact-title", contact.getContactTitle());
    append(sb, "contact-org", contact.getContactOrganization());
    append(sb, "contact-url", contact.getNickname());
    append(sb, "note", contact.getNote());
    append(sb, "place-name", contact.getPlace());
    append(sb, "place-address", contact.getAddress());
    // Attachments follow the scalar fields in the iteration order of the contact's resources.
    if (contact.hasResources()) {
      Iterator iterator = contact.getResources().iterator();
      while (iterator.hasNext()) {
        AttachmentItem item = (AttachmentItem) iterator.next();
        // Type codes outside the table are skipped. For example, type 1 writes a phone div, type 3
        // finds a null style and writes nothing, and type 11 or -1 is never looked up.
        if (item.getType() >= 0 && item.getType() < ITEM_STYLES.length) {
          append(sb, ITEM_STYLES[item.getType()], item.getValue());
        }
      }
    }
    return sb.append("</en-note>").toString();
  }

  private static void append(StringBuilder sb, String style, String value) {
    // A null style or value writes nothing, but an empty string still writes an empty div.
    if (style != null && value != null) {
      sb.append("<div style=\"x-evernote:").append(style).append("\">")
          .append(XmlContentParser.escapeHtml(value)).append("</div>");
    }
  }
}
