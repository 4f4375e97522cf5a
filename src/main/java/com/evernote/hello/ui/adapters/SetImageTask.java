/*
 * Applies a loaded thumbnail to its ImageView when run. AttachmentImageListener posts it through
 * the adapter's handler, so the view changes on that handler's thread.
 */
package com.evernote.hello.ui.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class SetImageTask implements Runnable {
   final Bitmap bitmap;
   final AttachmentImageListener listener;
   final ImageView view;

   SetImageTask(AttachmentImageListener listener, ImageView view, Bitmap bitmap) {
      this.listener = listener;
      this.view = view;
      this.bitmap = bitmap;
   }

   @Override
   public final void run() {
      this.view.setImageBitmap(this.bitmap);
   }
}
