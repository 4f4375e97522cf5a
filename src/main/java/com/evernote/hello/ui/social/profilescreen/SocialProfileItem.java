package com.evernote.hello.ui.social.profilescreen;

/**
 * One network entry from getSocialProfiles. FacebookDetailsScreen.openProfile reads getProfileUrl
 * from it.
 */
public interface SocialProfileItem extends Cloneable {
  SocialProfileItem copy();
  int getPriority();
  int getStatus();
  int getType();
  String getProfileUrl();
  String getUserName();
}
