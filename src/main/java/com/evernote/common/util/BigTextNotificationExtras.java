/*
 * Extras for the big-text expanded style, carrying its longer text.
 */
package com.evernote.common.util;

public class BigTextNotificationExtras extends NotificationExtras {
  public CharSequence bigText;
}
