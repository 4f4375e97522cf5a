/*
 * Extras for the big-picture expanded style, carrying its one bitmap.
 */
package com.evernote.common.util;

import android.graphics.Bitmap;

public class BigPictureNotificationExtras extends NotificationExtras {
  public Bitmap bigPicture;
}
