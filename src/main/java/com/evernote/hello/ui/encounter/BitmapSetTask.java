/*
 * Runnable posted by the adapter's onBitmapLoaded that applies a load request's bitmap to the
 * request's own image view on the handler thread.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.sdk.cache.LoadRequest;

final class BitmapSetTask
    implements Runnable
{

    BitmapSetTask(RelatedPeopleAdapter relatedpeopleadapter, LoadRequest loadrequest)
    {
        adapter = relatedpeopleadapter;
        bitmapResult = loadrequest;
    }
    

    @Override
    public final void run()
    {
        // Does nothing if either the view or the bitmap is missing, so a failed load leaves
        // whatever image the view already shows.
        if (bitmapResult.getImageView() == null || bitmapResult.getBitmap() == null)
          return;
        else
          bitmapResult.getImageView().setImageBitmap(bitmapResult.getBitmap());
    }
    


    final LoadRequest bitmapResult;
    final RelatedPeopleAdapter adapter;
}
