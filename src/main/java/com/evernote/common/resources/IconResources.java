package com.evernote.common.resources;

public final class IconResources {
  // default icon for the update notification
  public static final int defaultIcon = 2130837569;
}
