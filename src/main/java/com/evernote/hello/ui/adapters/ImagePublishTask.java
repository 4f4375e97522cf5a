/*
 * Runs on the owner's handler thread to apply a loaded photo. If the avatar list is still
 * reachable and longer than the task's position, it stores the bitmap in the ContactAvatar at that
 * position. It then asks the adapter to refresh if the adapter is still reachable, even when the
 * list has been collected.
 */
package com.evernote.hello.ui.adapters;

import android.graphics.Bitmap;

import java.util.List;

final class ImagePublishTask implements Runnable {
   final Bitmap bitmap;
   final ImageLoadTask task;

   ImagePublishTask(ImageLoadTask task, Bitmap bitmap) {
      this.task = task;
      this.bitmap = bitmap;
   }

   @Override
   public final void run() {
      if(this.task.listRef != null) {
         List avatars = (List)this.task.listRef.get();
         if(avatars != null && avatars.size() > this.task.position) {
            ContactAvatar contactAvatar = (ContactAvatar)avatars.get(this.task.position);
            contactAvatar.setBitmap(this.bitmap);
         }
      }

      if(this.task.adapterRef != null) {
         ContactDetailsAdapter adapter = (ContactDetailsAdapter)this.task.adapterRef.get();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
