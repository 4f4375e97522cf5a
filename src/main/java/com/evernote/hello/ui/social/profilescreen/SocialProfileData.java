package com.evernote.hello.ui.social.profilescreen;

import java.util.List;
import java.util.Map;

/**
 * Owner data read by the screens, as ContactBook keeps it. getAccounts is keyed by ContactSource
 * with SocialProfileItem values; getEmails and getPhones hold SocialProfileItems.
 */
public interface SocialProfileData {
  String getName();
  String getJobTitle();
  String getCompany();
  String getLocation();
  List getEmails();
  List getPhones();
  Map getAccounts();
}
