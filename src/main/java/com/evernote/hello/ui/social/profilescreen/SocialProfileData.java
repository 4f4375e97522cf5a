package com.evernote.hello.ui.social.profilescreen;

import java.util.List;
import java.util.Map;

/**
 * Owner data read by the screens. getSocialProfiles is keyed by ContactSource with
 * SocialProfileItem values, and can be null.
 */
public interface SocialProfileData {
  String getName();
  String getJobTitle();
  String getCompany();
  String getEmail();
  List getPhones();
  List getAddresses();
  Map getSocialProfiles();
}
