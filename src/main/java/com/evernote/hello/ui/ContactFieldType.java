/*
 * Contact field kinds; AddFieldChooser's buttons focus EMAIL, PHONE or TWITTER.
 */
package com.evernote.hello.ui;

public enum ContactFieldType {
  NAME, PHONETIC_FAMILY_NAME, PHONETIC_GIVEN_NAME,
  EMAIL, PHONE, TWITTER, URL,
  CONTACT_TITLE, CONTACT_ORG,
  TAGLINE,
}
