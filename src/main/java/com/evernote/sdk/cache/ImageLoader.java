/*
 * Loads bitmaps for LoadRequest objects on a worker looper thread, trying an in-memory soft cache,
 * then a file cache of RGB_565 thumbnails, then decoding and scaling the source file. Callers
 * build a request with createRequest and queue it with submit or submitFront. WorkerHandler passes
 * each message to processMessage, which fills the request's bitmap and hands the request to a
 * callback. A newly decoded bitmap is written to both caches, so a later request for the same path
 * stops at an earlier step.
 */
package com.evernote.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.evernote.sdk.LooperHolder;
import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.StringUtils;

public class ImageLoader
{
  
  public ImageLoader(Context context)
  {
    this.context = context;
    this.callback = null;
    FileImageCache.getInstance().init(context);
  }
  
  /**
   * Stores an immutable RGB_565 copy, two bytes per pixel, under key; returns false for a null
   * input, a failed copy or an OutOfMemoryError, requesting garbage collection in the last case.
   */
  public static boolean putThumbnail(String key, Bitmap bitmap)
  {
    if(bitmap == null) 
    {
      Log.e(TAG, "putThumbnailBitmap bitmap is null.");
      return false;
    }
    try 
    {
      Bitmap rgbBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
      if(rgbBitmap == null) 
      {
        Log.e(TAG, "Unable to create RGB_565 bitmap from thumbnail data.");
        return false;
      } 
      else 
      {
        FileImageCache.getInstance().putBitmap(key, rgbBitmap);        
      }
    } 
    catch (OutOfMemoryError e) 
    {
      System.gc();
      
      return false;
    }
    return true;
  }
  public static void removeThumbnail(String key)
  {
    if(key != null) 
    {
      // Failures are logged and swallowed, so a throw from the soft cache also skips the
      // file-cache removal.
      try {
        SoftImageCache.remove(key);
        FileImageCache.getInstance().remove(key);
      } catch (Exception e)
      {
        Log.e(TAG, "Cannot remove thumbnail."+key, e);
      }
    }
  }
  
  private static Bitmap getThumbnailBitmap(String path)
  {
    return (path != null) ? FileImageCache.getInstance().loadBitmap(path) : null;
  }
  
  public final void submitFront(LoadRequest request)
  {
    // Code 1 is the only message code processMessage loads; the front of the queue makes this
    // request run before those already queued.
    workerHandler.sendMessageAtFrontOfQueue(workerHandler.obtainMessage(1, request));
  }
  public final void submit(LoadRequest request)
  {
    workerHandler.sendMessage(workerHandler.obtainMessage(1, request));
  }
  public final LoadRequest createRequest(String path, int width, int height, ImageView imageView, BitmapCallback callback)
  {
    return new LoadRequest(this, path, width, height, imageView, callback);
  }
  
  void processMessage(Message msg)
  {
    Bitmap bitmap = null;
    boolean delivered = false;
    if(msg == null) 
      return;
    LoadRequest request = (LoadRequest) msg.obj;
    // A blank path or any other message code skips loading, and the request is delivered with a
    // null bitmap.
    boolean shouldProcessMessage = msg.what == 1 && !StringUtils.isBlank(request.path);
    if(shouldProcessMessage) 
    {
      bitmap = SoftImageCache.get(request.path);
      if(bitmap != null)
      {
          delivered = true;
          deliverBitmap(request, bitmap);
      }
      else 
      {
          // A file-cache hit is not delivered here; delivered stays false, so the call at the end
          // hands it over.
          bitmap = getThumbnailBitmap(request.path);
          
          if(bitmap == null) 
          {
            bitmap = BitmapUtils.loadScaledBitmap(request.path, request.height, request.width);
            if(bitmap != null) 
            {
              delivered = true;
              deliverBitmap(request, bitmap);
              try 
              {
                // The callback already has the bitmap before this thumbnail write, and any
                // exception from the write is ignored.
                putThumbnail(request.path, bitmap);
              } catch (Exception e)
              {
              }
            }
          }
        
          if(bitmap != null) 
          {
            SoftImageCache.put(request.path, bitmap);
          }
      }
    }
    if(!delivered) 
    {
      deliverBitmap(request, bitmap);
    }
  }
  private void deliverBitmap(LoadRequest request, Bitmap bitmap)
  {
    BitmapCallback targetCallback = null;
    // A loader-wide callback, when set, takes precedence over the request's own; with neither, the
    // bitmap is dropped and request.bitmap stays unset.
    if(callback != null) 
    {
      targetCallback = this.callback;
    } 
    else 
    {
      targetCallback = request.callback;
    }
    if(targetCallback != null) 
    {
      request.bitmap = bitmap;
      targetCallback.onBitmapLoaded(request);
    }
  }
  
  private Context context;
  private BitmapCallback callback;
  static final String TAG = ImageLoader.class.getName();
  private Handler workerHandler = new WorkerHandler(this, LooperHolder.getLooper());
  
  private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  
  static
  {
    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    decodeOptions.inScaled = true;
    decodeOptions.inPurgeable = true;
  }
}
