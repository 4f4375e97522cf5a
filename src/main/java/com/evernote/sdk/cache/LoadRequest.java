/*
 * Carries one image load: source path, target size, a weakly held ImageView and a callback, plus
 * the result bitmap that ImageLoader fills in.
 */
package com.evernote.sdk.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class LoadRequest
{
  public final ImageView getImageView()
  {
    // Returns null once the view has been garbage collected, since the request holds it only
    // weakly.
    return (imageViewRef != null) ? (ImageView) imageViewRef.get() : null;
  }
  public final Bitmap getBitmap()
  {
    return bitmap;
  }
  
  final ImageLoader loader;
  protected String path;
  protected int width;
  protected int height;
  protected Bitmap bitmap;
  protected WeakReference imageViewRef;
  protected BitmapCallback callback;
  
  protected LoadRequest(ImageLoader loader, String path, int width, int height, ImageView imageView, BitmapCallback callback)
  {
    this.loader = loader;
    this.path = path;
    this.width = width;
    this.height = height;
    this.imageViewRef = new WeakReference(imageView);
    this.callback = callback;
  }
}
