/*
 * Background job that produces one contact photo bitmap and hands it back for display. For a photo
 * whose picture type is NULL_PICTURE, it decodes from the photo URL, either through the content
 * resolver or straight from a file path, using the owner adapter's decode options. Any other type
 * delegates to ProfilePhoto.loadBitmap. The result, which may be null, is posted as an
 * ImagePublishTask to the handler held by the owner, and that task stores it in the avatar at the
 * captured position. The avatar list and the target adapter are held weakly, so a pending task
 * does not keep them alive.
 */
package com.evernote.hello.ui.adapters;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.contact2.PictureType;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.sdk.ui.helper.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

final class ImageLoadTask implements Runnable {
   final int position;
   final ContactDetailsAdapter owner;
   /**
    * Weak, so a pending load does not pin the avatar list; ImagePublishTask checks it again before
    * use.
    */
   final WeakReference listRef;
   final WeakReference adapterRef;
   private final ProfilePhoto photoSource;

   private ImageLoadTask(ContactDetailsAdapter owner, ProfilePhoto photoSource, List list, int position, ContactDetailsAdapter adapter) {
      this.owner = owner;
      this.photoSource = photoSource;
      this.listRef = new WeakReference(list);
      this.position = position;
      this.adapterRef = new WeakReference(adapter);
   }

   @Override
   public final void run() {
      Bitmap decoded = null;
      if(this.photoSource.getPictureType() == PictureType.NULL_PICTURE) {
         String url = this.photoSource.getUrl();
         // Content URIs go through the content resolver; local paths are decoded directly.
         if(url.startsWith("content")) {
            InputStream in = null;

            try {
               ContentResolver resolver = PeopleApp.getAppContext().getContentResolver();
               in = resolver.openInputStream(Uri.parse(url));
               decoded = BitmapFactory.decodeStream(in, (Rect)null, this.owner.decodeOptions);
            } catch (FileNotFoundException e) {
               decoded = null;
            } finally {
               // Close errors are ignored because by this point the bitmap is already decoded or
               // the load has already failed.
               if(in != null) {
                  try {
                     in.close();
                  } catch (IOException e) {
                     // ignored
                  }
               }
            }
         } else if(url.startsWith("file") || url.startsWith(AppUtils.getExternalAppDirectory())) {
            decoded = BitmapFactory.decodeFile(url.startsWith("file") ? Uri.parse(url).getPath() : url);
         }
      } else {
         decoded = this.photoSource.loadBitmap();
      }

      // Publishing needs the owner's handler to still be reachable; if it has been collected, the
      // result is discarded. A null bitmap is still posted.
      if(this.listRef != null && this.owner.handlerRef != null) {
         Handler handler = this.owner.handlerRef.get();
         if(handler != null) {
            handler.post(new ImagePublishTask(this, decoded));
         }
      }

   }

   /**
    * Package-visible entry point; the byte argument is ignored and only selects this overload.
    */
   ImageLoadTask(ContactDetailsAdapter owner, ProfilePhoto photoSource, List list, int position, ContactDetailsAdapter adapter, byte unused) {
      this(owner, photoSource, list, position, adapter);
   }
}
