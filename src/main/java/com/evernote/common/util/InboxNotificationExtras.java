/*
 * Extras for the inbox style: a summary and lines, starting empty.
 */
package com.evernote.common.util;

import java.util.ArrayList;
import java.util.List;

public class InboxNotificationExtras extends NotificationExtras {
  public CharSequence summaryText;
  public List<CharSequence> lines = new ArrayList<CharSequence>();
}
