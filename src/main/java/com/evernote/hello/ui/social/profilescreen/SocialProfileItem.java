package com.evernote.hello.ui.social.profilescreen;

/**
 * One value of SocialProfileData (an e-mail, a phone or a network account), as ContactEntry keeps
 * it.
 */
public interface SocialProfileItem extends Cloneable {
  SocialProfileItem copyItem();
  String getValue();
  String getLabel();
  int getType();
  int getIconRes();
  int getHintRes();
}
