/*
 * Receives finished thumbnail loads from the image loader. When both the target ImageView and the
 * bitmap are present, it posts a SetImageTask to the adapter's handler so the view is updated on
 * that handler's thread. A null request, or one missing either part, is dropped without notice.
 */
package com.evernote.hello.ui.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.LoadRequest;

final class AttachmentImageListener implements BitmapCallback {
   final AttachmentAdapter adapter;

   AttachmentImageListener(AttachmentAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onBitmapLoaded(LoadRequest request) {
      if(request != null) {
         ImageView imageView = request.getImageView();
         Bitmap bitmap = request.getBitmap();
         if(imageView != null && bitmap != null) {
            this.adapter.handler.post(new SetImageTask(this, imageView, bitmap));
         }
      }

   }
}
