package com.evernote.common.util;

/**
 * What a notification's intent is handed to when it is tapped.
 */
public enum NotificationTarget {
  ACTIVITY,
  BROADCAST
}
